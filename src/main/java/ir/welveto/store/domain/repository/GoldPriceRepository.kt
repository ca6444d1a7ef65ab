/*
 * Declares one suspending lookup of the current gold price.
 */
package ir.welveto.store.domain.repository

import ir.welveto.store.domain.model.GoldPrice

interface GoldPriceRepository { suspend fun current(): GoldPrice }
