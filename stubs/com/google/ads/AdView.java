// Stand-in for the ads SDK's banner view, which no registry here serves. It is an empty View
// that the layouts can hold; loadAd requests and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }
}
