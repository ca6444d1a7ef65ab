package ir.welveto.store.application

import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.repository.GoldPriceRepository
import org.json.JSONException

/**
 * Application use case — reads the live gold price that prices the store.
 */
class GetLiveGoldPrice(private val repository: GoldPriceRepository) {
    /**
     * The annotation declares JSONException for Java callers; nothing here catches it, so it
     * reaches the caller.
     */
    @Throws(JSONException::class)
    suspend operator fun invoke(): GoldPrice = repository.current()
}
