package com.example.ui.theme

import androidx.compose.material3.Typography

// Material 3's default type scale; font family and size are set per text from the settings.
val Typography = Typography()
