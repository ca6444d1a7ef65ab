/*
 * Lists the eight destinations the store presentation layer can display.
 */
package ir.welveto.store.presentation

enum class StoreScreen { Home, Catalog, Product, Cart, Profile, Favorites, Orders, Addresses }
