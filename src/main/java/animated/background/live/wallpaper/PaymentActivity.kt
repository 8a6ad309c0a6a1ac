/*
 * Plays a looping bundled video behind a subscribe control and gates entry to MainActivity on an
 * in-app subscription. onCreate starts the BillingProcessor. Once it reports readiness,
 * onBillingInitialized either shows the view or forwards subscribed users to MainActivity. Tapping
 * img starts the purchase flow, whose result returns through onActivityResult. On success,
 * onProductPurchased restarts at SplashActivity, and bp is released in onDestroy.
 */
package animated.background.live.wallpaper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

import kotlinx.android.synthetic.main.activity_payment.*

class PaymentActivity : AppCompatActivity(), BillingProcessor.IBillingHandler {
    private val tag = "PaymentActivity.kt"
    private lateinit var bp: BillingProcessor


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        video_view.setMediaController(null)
        // An android.resource URI built from the package name and the raw resource id points at
        // the video packaged with the app.
        val path = "android.resource://$packageName/${R.raw.video_file}"
        video_view.setVideoURI(Uri.parse(path))
        video_view.requestFocus()

        // Loop the background video
        video_view.setOnCompletionListener { video_view.start() }
        // Playback can only begin once the video is prepared, so it starts here, and the
        // completion listener above restarts it to form the loop.
        video_view.setOnPreparedListener { video_view.start() }


        bp = BillingProcessor(this, getString(R.string.google_licence_key), getString(R.string.merchant_id), this)

        bp.initialize()


        bp.getSubscriptionTransactionDetails(getString(R.string.subscription_id))


        img.setOnClickListener {


            bp.subscribe(this, getString(R.string.subscription_id))

        }


    }


    override fun onBillingInitialized() {
        Log.e(tag, "onBillingInitialized() ->>")
        Log.e(tag, " is already subscribe ${bp.isSubscribed(getString(R.string.subscription_id))}")

        if (!bp.isSubscribed(getString(R.string.subscription_id))) {
            view.visibility = View.VISIBLE
        } else {
            Log.e(tag, "run main ")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

    }

    override fun onPurchaseHistoryRestored() {
        Log.e(tag, "onPurchaseRestored() ->>")
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Log.e(tag, "onProductPurchased() ->>")

        // Returning through SplashActivity runs the subscription check again.
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.e(tag, "onBillingError() ->> $error")
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The purchase flow's result is offered to bp first, and only results it does not claim
        // fall through to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)

        }
    }

    override fun onDestroy() {
        bp.release()
        super.onDestroy()
    }

}
