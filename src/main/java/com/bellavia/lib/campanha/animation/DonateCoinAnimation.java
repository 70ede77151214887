/*
 * Loops a flip animation on a badge view, swapping its text between a donation's month and its
 * percentage on each flip. startAnimation stores the Donate and starts the animator.
 * onAnimationStart hides the text and, 500 ms in, toggles the tag and sets the text, color and
 * background. onAnimationEnd shows the text again and, unless stop is set, posts a restart 3000 ms
 * later. stopAnimation, startAnimation and both posted Runnables share the stop flag, which breaks
 * the loop.
 */
package com.bellavia.lib.campanha.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.bellavia.lib.R;
import com.bellavia.lib.campanha.model.Donate;

public class DonateCoinAnimation implements Animator.AnimatorListener {
    Context context;
    View view_percent;
    TextView txt_percent;
    Donate donate;
    Handler animationHandler;
    /**
     * Cleared by startAnimation and set by stopAnimation; onAnimationEnd and the restart Runnable
     * read it.
     */
    Boolean stop = false;
    ObjectAnimator anim;

    public DonateCoinAnimation(Context context, View view_percent, TextView txt_percent) {
        this.context = context;
        this.view_percent = view_percent;
        this.txt_percent = txt_percent;
        this.txt_percent.setText("");
        // Tag 0 means the month is showing, so the first flip takes the else branch and shows the
        // percentage.
        this.txt_percent.setTag(0);
        this.anim = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.flipping);
        this.anim.setTarget(view_percent);
        // Overrides any duration from the inflated resource; with the 500 ms delay in
        // onAnimationStart, the text swap lands halfway through each flip.
        this.anim.setDuration(1000);
        this.anim.addListener(this);
    }

    public void startAnimation(Donate donate) {
        this.donate = donate;
        stop = false;
        anim.start();
    }

    /**
     * stop is set before end() because end() fires onAnimationEnd synchronously, and without the
     * flag that callback would schedule another cycle. A restart already posted is skipped by the
     * stop check inside its Runnable. An animator that is not started is not ended, since end()
     * would run it once and queue a text swap.
     */
    public void stopAnimation() {
        stop = true;
        if (anim.isStarted())
            anim.end();
        anim.cancel();
        animationHandler = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (txt_percent != null) {
            txt_percent.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // donate is read when the Runnable runs, so a Donate passed to startAnimation
                    // in the meantime is the one shown.
                    if (donate != null) {
                        // The tag toggles between showing the month (0) and the percentage (1)
                        if ((Integer) txt_percent.getTag() == 1) {
                            txt_percent.setTag(0);
                            txt_percent.setTextColor(context.getResources().getColor(R.color.menuDonateColor));
                            txt_percent.setText(donate.getMonth());
                            view_percent.setBackgroundResource(R.drawable.bg_menu_donate_percent_red);
                        } else {
                            txt_percent.setTag(1);
                            txt_percent.setTextColor(context.getResources().getColor(R.color.white));
                            txt_percent.setText(donate.getPercent() + "%");
                            view_percent.setBackgroundResource(R.drawable.bg_menu_donate_percent);
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (txt_percent != null) {
            txt_percent.setVisibility(View.VISIBLE);

            if (!stop) {
                animationHandler = new Handler();
                // The badge rests for 3000 ms between flips; anim.start() re-enters
                // onAnimationStart and closes the loop.
                animationHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!stop) {
                            anim.start();
                        }
                    }
                }, 3000);
            }
        }

    }

    /**
     * Restores the visibility that onAnimationStart hid; nothing is scheduled here, and the
     * onAnimationEnd that follows a cancel from stopAnimation sees stop already set.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        txt_percent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
