// Stand-in for the StartApp SDK, which is not rebuilt here: a banner that shows as a plain placeholder.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {
    public Banner(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 90, 140));
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setText("StartApp banner");
    }
}
