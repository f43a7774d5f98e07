package com.example.ui.screens

/**
 * Bir kategori kartını tanımlayan veri sınıfı.
 * @param key Kategoriyi tanımlayan anahtar.
 * @param title Kartta görünecek başlık.
 * @param isSpecial Kategorinin özel olarak işaretlenip işaretlenmediği.
 */
data class CategoryItem(
    val key: String,
    val title: String,
    val isSpecial: Boolean = false
)
