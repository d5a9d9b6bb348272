/*
 * Covers the two ways of giving a shop address. LocationFailActivity builds the address from
 * province, city and district pickers plus a typed street, and enables saving only while a
 * district is chosen. LocationSucActivity offers the nearby places passed in its intent. pickFirst
 * drives each picker dialog by waiting for it and pressing its 确定 button, which find locates by a
 * depth-first search of the dialog's views. Both screens report their choice through the result
 * intent.
 */
package com.talnerel.wallet.module.authidcard;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.http.entity.location.PoiItem;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.auth.LocationFailActivity;
import com.talnerel.wallet.activity.auth.LocationSucActivity;
import com.talnerel.wallet.camera.system.AuthSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The shop address: typed by province, city and district, or picked from the places nearby. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class LocationJobTest {

    @Before
    public void setUp() {
        // Logs in a merchant before each test.
        AuthSupport.loggedIn("13912347070");
    }

    private static void pickFirst(TextView field) {
        // Remembering the current dialog makes the wait require a newly shown one, not an older
        // dialog that is still open.
        Dialog before = ShadowDialog.getLatestDialog();
        field.performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        // Confirms with whatever the picker has selected at that moment.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    private static View find(View view, String text) {
        // Buttons are TextViews, so they match here too; the text must be equal exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Searches children in order, depth first, and returns the first match, or null when no
        // view has the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anAddressIsTypedByPlaceListsOrPickedNearby() {
        LocationFailActivity typed = Robolectric.buildActivity(LocationFailActivity.class).setup().get();
        pickFirst(typed.findViewById(R.id.tvProvince));
        pickFirst(typed.findViewById(R.id.tvCity));
        pickFirst(typed.findViewById(R.id.tvDistrict));
        ((EditText) typed.findViewById(R.id.et_address)).setText("东四十条8号");
        typed.findViewById(R.id.btn_save_address).performClick();
        Intent result = shadowOf(typed).getResultIntent();
        // The saved address joins the three picked names and the typed street with no separators.
        // The chosen district's adCode is returned alongside it.
        assertEquals("北京市北京市东城区东四十条8号", result.getStringExtra("detailAddress"));
        assertEquals("110101", result.getStringExtra("adCode"));

        ArrayList<PoiItem> nearby = new ArrayList<>();
        PoiItem poi = new PoiItem();
        poi.setPoiName("西湖文化广场");
        // The trailing space is absent from the expected detailAddress, so the screen must trim
        // it.
        poi.setPoiAddress("文三路100号 ");
        nearby.add(poi);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LocationSucActivity.class)
                .putExtra("currentLocation", "浙江省杭州市西湖区").putExtra("cityName", "杭州市").putExtra("poiItemList", nearby);
        LocationSucActivity places = Robolectric.buildActivity(LocationSucActivity.class, start).setup().get();
        RecyclerView list = places.findViewById(R.id.rv_address_list);
        // Measuring and laying out makes the RecyclerView create the row that is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        assertEquals("文三路100号", shadowOf(places).getResultIntent().getStringExtra("detailAddress"));
    }

    @Test
    public void aNewCityTurnsSaveOffUntilItsDistrictIsPicked() {
        LocationFailActivity typed = Robolectric.buildActivity(LocationFailActivity.class).setup().get();
        pickFirst(typed.findViewById(R.id.tvProvince));
        pickFirst(typed.findViewById(R.id.tvCity));
        pickFirst(typed.findViewById(R.id.tvDistrict));
        ((EditText) typed.findViewById(R.id.et_address)).setText("东四十条8号");
        View save = typed.findViewById(R.id.btn_save_address);
        assertTrue(save.isEnabled());
        // Picking a city again must disable saving until a district is picked for it.
        pickFirst(typed.findViewById(R.id.tvCity));
        assertFalse(save.isEnabled());
        pickFirst(typed.findViewById(R.id.tvDistrict));
        assertTrue(save.isEnabled());
    }
}
