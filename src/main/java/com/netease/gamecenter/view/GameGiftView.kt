/*
 * Shows one gift product's name with a bracketed exchange status and opens its detail screen on
 * tap. initViews inflates the layout and finds both text views, then bindProduct fills them and
 * installs the click handler.
 */
package com.netease.gamecenter.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.netease.gamecenter.R
import com.netease.gamecenter.activity.ProductDetailActivity
import com.netease.gamecenter.data.Product
import unnamed.AccountManager

class GameGiftView : FrameLayout {
    private var nameText: TextView? = null
    private var exchangeText: TextView? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_game_gift, this)
        nameText = findViewById(R.id.game_gift_text) as TextView
        exchangeText = findViewById(R.id.game_gift_exchange_text) as TextView
    }

    /**
     * A null product is ignored, leaving the earlier text and click handler in place.
     */
    fun bindProduct(product: Product?) {
        if (product != null) {
            nameText!!.text = product.name
            // Discount is a percentage: price 200 with discount 80 costs 200 * 80 / 100 = 160.
            val price = product.price * product.discount / 100
            // The first matching condition wins, so out-of-stock is reported before level, credits
            // or quota.
            val sateText = when {
                product.stock <= 0 -> "[库存不足]"
                product.required_level > AccountManager.getCurrentUser().level -> "[等级不足]"
                price > AccountManager.getCurrentUser().credits -> "[Yo币不足]"
                product.quota == 0 -> "[已达上限]"
                else -> "[可兑换]"
            }
            exchangeText!!.text = sateText
            val id = product.id
            setOnClickListener {
                val intent = Intent(context, ProductDetailActivity::class.java)
                intent.putExtra("pid", id)
                context.startActivity(intent)
            }
        }
    }
}
