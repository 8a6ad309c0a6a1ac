/*
 * Routes app start by subscription state without setting a layout of its own. onCreate builds and
 * initializes the BillingProcessor. When onBillingInitialized fires, unsubscribed users go to
 * PaymentActivity and subscribed ones to MainActivity. The splash finishes in both cases, so Back
 * does not return to it.
 */
package animated.background.live.wallpaper

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

class SplashActivity : AppCompatActivity(), BillingProcessor.IBillingHandler {
    private val tag = "SplashActivity.kt"
    private lateinit var bp: BillingProcessor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `this` is passed both as the context and as the handler that receives the callbacks
        // below.
        bp = BillingProcessor(this, getString(R.string.google_licence_key), getString(R.string.merchant_id), this)

        bp.initialize()


        bp.getSubscriptionTransactionDetails(getString(R.string.subscription_id))
    }


    override fun onBillingInitialized() {
        Log.e(tag, "onBillingInitialized() ->>")
        Log.e(tag, " is already subscribe ${bp.isSubscribed(getString(R.string.subscription_id))}")
        if (!bp.isSubscribed(getString(R.string.subscription_id))) {
            startActivity(Intent(this, PaymentActivity::class.java))
            finish()

        } else {
            Log.e(tag, "run main ")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

    }

    override fun onPurchaseHistoryRestored() {
        Log.e(tag, "onPurchaseRestored() ->>")
    }

    /**
     * No purchase is started from this screen, so the purchase and error callbacks only log.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Log.e(tag, "onProductPurchased() ->>")
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.e(tag, "onBillingError() ->> $error")
    }

}
