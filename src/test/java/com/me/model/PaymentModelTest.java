/*
 * Parses a payment configuration JSON into PaymentModel. The tests check which payment types
 * become items, in what order and with which logos, and how the card entry's data, prices and
 * exchange are read. CONFIG has six payment type keys, one of which (wap) is null, plus a separate
 * promotions entry.
 */
package com.me.model;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.lanbevan.paymentsdk.R;

@RunWith(RobolectricTestRunner.class)
public class PaymentModelTest {
    static final String CONFIG = "{\"title\":\"Nap\",\"description\":\"Chon cach nap\",\"hotline\":\"1900\","
            + "\"mopaysdk\":{\"title\":\"Vi\"},\"sms\":{\"title\":\"SMS\"},"
            + "\"card\":{\"title\":\"The\",\"subtitle\":\"Viettel\",\"data\":[{\"title\":\"VT\"},{\"title\":\"MB\"}],"
            + "\"prices\":[{\"title\":\"10k\"}],\"exchange\":null},"
            + "\"inapp_google\":{\"title\":\"Google\"},\"banking\":{\"title\":\"Bank\",\"data\":[]},\"wap\":null,"
            + "\"promotions\":{\"title\":\"KM\"}}";

    @Test
    public void paymentConfigParses() throws Exception {
        PaymentModel m = new PaymentModel(CONFIG);
        assertEquals("Nap Chon cach nap 1900", m.title + " " + m.getDescription() + " " + m.getHotline());
        // The null wap entry is left out, so five items remain. payPosition counts only the kept
        // items, 0 to 4, and slot 5 of items stays null.
        assertEquals(5, m.len);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m.len; i++) {
            sb.append(m.items[i].payType).append(m.items[i].payPosition).append(':').append(m.items[i].title).append(' ');
        }
        assertEquals("mopaysdk0:Vi sms1:SMS card2:The inapp_google3:Google banking4:Bank ", sb.toString());
        assertNull(m.items[5]);
        assertEquals(R.drawable.sdk_payment_ico_mopay_inapp, m.items[3].imageLogoID);
        assertEquals(R.drawable.sdk_payment_ico_mopay_bank, m.items[4].imageLogoID);
        assertEquals("KM", m.promotionModel.title);
        assertEquals(R.drawable.sdk_mobo_crosssale_iconsale, m.promotionModel.imageLogoID);

        // The card entry is parsed as a PaymentItemModel: two data rows, one price, and a null
        // exchange that stays null.
        PaymentItemModel card = (PaymentItemModel) m.items[2];
        assertEquals("Viettel", card.getSubtitle());
        assertEquals(2, card.itemsLen);
        assertEquals("MB", card.items[1].jObj.getString("title"));
        assertEquals(1, card.pricesLen);
        assertNull(card.exchange);
        // An empty data array gives itemsLen 0.
        assertEquals(0, ((PaymentItemModel) m.items[4]).itemsLen);
    }

    @Test
    public void nullPaymentTypeIsLeftOut() throws Exception {
        // With mopaysdk null, sms moves to index 0 and the item count drops to 4.
        PaymentModel m = new PaymentModel(CONFIG.replace("\"mopaysdk\":{\"title\":\"Vi\"}", "\"mopaysdk\":null"));
        assertEquals(4, m.len);
        assertEquals("sms", m.items[0].payType);
    }
}
