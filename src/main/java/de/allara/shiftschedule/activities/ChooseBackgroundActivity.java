/*
 * Lets the user preview and pick a screen background, some of them sold as in-app products through
 * the anjlab BillingProcessor. Each BackgroundChooserView in the container is indexed by its
 * identifier in views. Tapping one previews it; on an unpurchased one, the first tap reveals its
 * purchase button and the second starts the purchase. Billing callbacks mark views purchased by
 * matching their SKUs, and tapping the title stores the current choice in Prefs under
 * KEY_BACKGROUND. getViews must run before setCurrentBackground, because the replayed click there
 * looks up the filled map.
 */
package de.allara.shiftschedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.preferences.Prefs;
import de.allara.shiftschedule.util.ImmersiveModeHelper;
import de.allara.shiftschedule.util.TypefaceCache;
import de.allara.shiftschedule.view.BackgroundChooserView;

import java.util.HashMap;
import java.util.List;

public class ChooseBackgroundActivity extends BaseActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {
	
	/**
	 * Prefs key holding the chosen background's identifier; it is read by setCurrentBackground and
	 * written both on save and on purchase.
	 */
	public static final String KEY_BACKGROUND = "background";
    private static final String apiKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	
    private LinearLayout container;
    private RelativeLayout backgroundLayout;
    private BillingProcessor iapHelper;

    /**
     * Set only by onClick, and read by saveBackground when the title is tapped.
     */
    private BackgroundChooserView currentView;

    //Contains accessible by Identifier Strings for backgroundChoosersView
    private HashMap<String, View> views = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_background);

        TextView title = (TextView) findViewById(R.id.tv_choose_background_title);
        title.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));

        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_choose_background);
        // Fills container and views, which both addBottomPadding and setCurrentBackground below
        // rely on.
        getViews();

        ImmersiveModeHelper.addBottomPadding(container, this);

        setCurrentBackground();
       
        initInAppPurchases();
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        iapHelper.release();
    }

    
	/**
	 * Casts every child of the container to BackgroundChooserView, so the container may hold only
	 * such views. If two children share an identifier, the later one replaces the earlier in the
	 * map, although both still get the click listener.
	 */
	private void getViews(){
    	container = (LinearLayout) findViewById(R.id.ll_choose_background_container);
    	for(int i=0; i<container.getChildCount();i++){
    		BackgroundChooserView view = (BackgroundChooserView) container.getChildAt(i);
    		views.put(view.getIdentifier(), view);
    		view.setOnClickListener(this);
    	}
    	
    	//The title saves the selected background
        findViewById(R.id.tv_choose_background_title).setOnClickListener(saveBackground);
    }

    private void initInAppPurchases() {
        iapHelper = new BillingProcessor(this, apiKey, this);	
    }

    /**
     * Falls back to the "default" identifier when nothing is stored, and an identifier with no
     * matching view leaves the selection untouched. performClick runs onClick, so the stored
     * choice is previewed and highlighted just as if the user had tapped it.
     */
    private void setCurrentBackground() {
        String identifier = Prefs.getString(KEY_BACKGROUND, "default");
        View currentView = views.get(identifier);

        if(currentView != null) {
            currentView.performClick();
        }
    }

    /**
     * Deselects every other chooser, shows the tapped one's drawable on backgroundLayout and marks
     * it selected. For an unpurchased background, the first tap only shows its purchase button; a
     * second tap, with the button already visible, starts the purchase flow for its SKU.
     */
    @Override
    public void onClick(View v) {
    	for (View view : views.values()){
    		if(view != v)
    			((BackgroundChooserView) view).setSelectedState(false);
    	}
    	
    	currentView = (BackgroundChooserView) v;
        backgroundLayout.setBackgroundDrawable(currentView.getDrawable());
        currentView.setSelectedState(true);

        if(!currentView.isPurchased()) {
            if(currentView.isPurchaseButtonVisible()) {
                iapHelper.purchase(this, currentView.getGooglePlaySku());
            } else {
                currentView.setPurchaseButtonVisible(true);
            }
        }
    }

    /**
     * Marks every view whose SKU equals productId as purchased and writes each match to Prefs, so
     * the last match becomes the stored background. Views without a SKU are skipped.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        for(View view: views.values()) {
            BackgroundChooserView chooserView = (BackgroundChooserView) view;

            if(chooserView.getGooglePlaySku() != null && chooserView.getGooglePlaySku().equals(productId)) {
                chooserView.setPurchased(true);
                Prefs.putString(KEY_BACKGROUND, chooserView.getIdentifier());
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        updatePurchasedItems();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The error code and throwable are ignored, so every billing failure, a user cancel
        // included, shows the same short toast.
        Toast.makeText(this, R.string.iap_cancelled, Toast.LENGTH_SHORT).show();
    }

    private View.OnClickListener saveBackground = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only an owned background can become the stored one; an unowned choice gets a toast
            // and keeps the screen open.
            if(!currentView.isPurchased()) {
                Toast.makeText(ChooseBackgroundActivity.this, R.string.choose_background_toast_not_available, Toast.LENGTH_LONG).show();
            } else {
                Prefs.putString(KEY_BACKGROUND, currentView.getIdentifier());
                finish();
            }
        }
    };

    @Override
    public void onBillingInitialized() {
        // Refreshes owned purchases from Google before reading the local list, so
        // updatePurchasedItems also sees products restored from another install.
        iapHelper.loadOwnedPurchasesFromGoogle();
        updatePurchasedItems();
    }

    /**
     * For each owned product id, marks every view with an equal SKU as purchased. It only ever
     * sets the flag to true and never clears one.
     */
    public void updatePurchasedItems() {
        List<String> purchasedProductsList = iapHelper.listOwnedProducts();
        for (String purchasedProduct : purchasedProductsList) {
            for (View view : views.values()) {
                BackgroundChooserView chooserView = (BackgroundChooserView) view;
                if (chooserView.getGooglePlaySku() != null && chooserView.getGooglePlaySku().equals(purchasedProduct)) {
                    chooserView.setPurchased(true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives the billing processor the first chance to consume a result from its purchase flow.
        // Other results, and any result arriving before iapHelper exists, go to the default
        // handling.
        if (iapHelper == null || !iapHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
