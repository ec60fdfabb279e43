/*
 * Builds a toast reporting a social share outcome. The outcome and the star count are fixed at
 * construction.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.R;

public class MicroAlertSocialShare extends MicroAlertToast {

    private boolean success;
    private int addStarsCount;

    public MicroAlertSocialShare(Context context, boolean success, int starsCount) {
        super(context);
        this.success = success;
        this.addStarsCount = starsCount;
    }

    @Override
    public Toast generateMicroAlert() {
        String str = "";
        // On success, a positive star count appends the formatted stars text directly after the
        // success text, e.g. 3 stars adds the stars string with 3. A count of 0 or less adds
        // nothing.
        if (success){
            str = this.getContext().getResources().getString(R.string.sharing_success);
            if (this.addStarsCount > 0){
                str += this.getContext().getResources().getString(R.string.sharing_success_stars_count, this.addStarsCount);
            }
        }
        else
            str = this.getContext().getResources().getString(R.string.sharing_fail);

        return Toast.makeText(this.getContext(),  str, Toast.LENGTH_LONG);
    }
}
