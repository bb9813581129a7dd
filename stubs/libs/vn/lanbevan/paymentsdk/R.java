/* Stand-in for the payment SDK module's R class (vn.lanbevan.paymentsdk.R): the drawable ids that com.me.model.PaymentModel
 * names, with the values of the committed R classes (one resource table serves them all). */
package vn.lanbevan.paymentsdk;

public final class R {
    public static final class drawable {
        public static final int sdk_mobo_crosssale_iconsale = 0x7f0200ca;
        public static final int sdk_payment_ico_mopay_bank = 0x7f020151;
        public static final int sdk_payment_ico_mopay_card = 0x7f020152;
        public static final int sdk_payment_ico_mopay_inapp = 0x7f020153;
        public static final int sdk_payment_ico_mopay_sms = 0x7f020154;
        public static final int sdk_payment_ico_mopay_vi = 0x7f020155;
    }
}
