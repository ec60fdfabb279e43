/*
 * Runs a fortune wheel screen. The player unlocks one spin by paying stars or, once a cooldown
 * ends, by watching a video ad, then drags the wheel and releases it. onCreateView wires both
 * buttons and schedules fillCenter, which measures the wheel's screen center and places one icon
 * per possible outcome around it. onTouch turns finger positions into angles about that center and
 * follows the finger while it moves. On a fast enough release it asks the fortune manager for an
 * outcome and passes it to rotateWithSpeed, which animates the wheel onto it and applies the
 * result. canSpin, startAngle and the buttons' visibility carry state between these steps.
 */
package com.torromex.clickercore.controller.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.DimensionHelper;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.IUnityAdsAdapter;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.Point;
import com.torromex.clickercore.model.core.GameDefaults;
import com.torromex.clickercore.model.game.entities.FortuneOutcome;
import com.torromex.utils.CircleArray;
import com.unity3d.ads.android.UnityAds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class WheelFragment extends BaseFragment implements View.OnTouchListener {
    private static final String LOG_TAG = WheelFragment.class.getSimpleName();
    private static final double TWO_PI = Math.PI * 2;
    private FrameLayout roulette;
    private View rotateForFree;
    private View rotateForPay;
    private TextView timeToRotate;
    private View buttons;

    /**
     * Offset in radians between the finger's angle and the wheel's rotation during a drag. Between
     * drags it holds the wheel's resting angle, which ACTION_DOWN turns back into an offset by
     * subtracting the finger angle.
     */
    private double startAngle;
    private double currentAngle;
    /**
     * Wheel center in raw screen pixels, set once by fillCenter; both still zero means not
     * measured yet, and that is also what stops fillCenter from running a second time.
     */
    private float centerX;
    private float centerY;
    /**
     * True only between unlocking a spin and starting its animation; onTouch ignores every touch
     * while this is false.
     */
    private boolean canSpin = false;
    /**
     * Recent touch samples (raw position plus event time), built with capacity 5; on release the
     * first entry is the reference point for the fling speed.
     */
    private CircleArray<Pair<Point, Long>> lastEvents = new CircleArray<>(5);
    private Random random = new Random();

    /**
     * Formats the cooldown. onCreateView sets the time zone to UTC so that a millisecond duration
     * prints as elapsed hours, minutes and seconds rather than a local clock time.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * A negative remaining time clears the label; otherwise, for example, 90000 ms prints as
     * 00:01:30. Exactly zero still prints 00:00:00, and at that value the free button already
     * accepts a spin.
     */
    private void onSecondTick() {
        long timeToShowVideo = Manager.getFortuneState().getTimeToShowVideoForSpin();
        if (timeToShowVideo < 0) {
            timeToRotate.setText("");
        }
        else {
            timeToRotate.setText(format.format(new Date(timeToShowVideo)));
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSecondTick();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Ticks arrive only while the fragment is resumed, and onPause removes the same receiver,
        // so it is never registered twice.
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        View view = inflater.inflate(R.layout.fragment_wheel, container, false);

        // Posted so it runs after layout, when the wheel has a width and height to measure; the
        // container check skips it when the view was inflated without a parent.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    fillCenter(container.getContext());
                }
            }
        });
        roulette = (FrameLayout)view.findViewById(R.id.roulette);
        roulette.setOnTouchListener(this);

        rotateForFree = view.findViewById(R.id.rotate_for_free);
        rotateForPay = view.findViewById(R.id.rotate_for_pay);
        timeToRotate = (TextView)view.findViewById(R.id.time_to_rotate);
        buttons = view.findViewById(R.id.buttons);

        rotateForPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stars are an int and the price is a double that is truncated to int for both the
                // shortfall and the deduction. For example, 3 stars against a price of 5 asks the
                // star shop alert for 2 more.
                int stars = Manager.getGameState().getStars();
                double price = Manager.getGameDefaults().getFortuneWheelAvoidStars();
                if (stars < price) {
                    Manager.getAlertsManager().showStarShopAlertWithStarsNeeded((int)price - stars, new Block<Void>() {
                        @Override
                        public void onSuccess(Void success) {

                        }

                        @Override
                        public void onFail(Exception error) {

                        }
                    });
                }
                else {
                    Manager.getGameState().setStars(stars - (int)price);
                    makeWheelRotatable();
                }
            }
        });
        rotateForFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free spin is offered once the cooldown is zero or below. When an ad can be
                // shown, the cooldown restarts when the video ends, and the wheel unlocks only if
                // the video was not skipped. When no ad is available, the cooldown restarts and
                // the wheel unlocks at once.
                if (Manager.getFortuneState().getTimeToShowVideoForSpin() <= 0) {
                    if (UnityAds.canShow()) {
                        UnityAds.setListener(new IUnityAdsAdapter() {
                            @Override
                            public void onVideoCompleted(String position, boolean skipped) {
                                Manager.getFortuneManager().resetTimeToShowVideoForSpin();
                                if (!skipped) {
                                    makeWheelRotatable();
                                }
                            }
                        });
                        UnityAds.show();
                    }
                    else {
                        Manager.getFortuneManager().resetTimeToShowVideoForSpin();
                        makeWheelRotatable();
                    }
                }
                else {
                    showMessage(getString(R.string.please_wait));
                }
            }
        });

        // Fills the label before the first tick arrives; this relies on the UTC time zone set at
        // the top of this method.
        onSecondTick();

        GameDefaults gameDefaults = Manager.getGameDefaults();
        if (gameDefaults != null) {
            ((TextView)view.findViewById(R.id.price_of_rotate)).setText(Integer.toString((int)gameDefaults.getFortuneWheelAvoidStars()));
        }
        return view;
    }

    private void showMessage(String message) {
        // Anchored to the buttons view so it appears with the wheel controls.
        Snackbar snackbar = Snackbar.make(buttons, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_blue));
        snackbar.show();
    }

    /**
     * The buttons stay hidden until the spin animation ends, so a second spin cannot be bought
     * while one is pending.
     */
    private void makeWheelRotatable() {
        canSpin = true;
        buttons.setVisibility(View.GONE);
        Toast.makeText(getContext(), R.string.rotate_wheel, Toast.LENGTH_SHORT).show();
    }

    /**
     * Computes the wheel center on screen and adds one icon per possible outcome, recalculating
     * the outcomes first if none exist yet. Each icon is centered horizontally and raised by
     * yShift. Its pivot is moved to the wheel's middle (height/2 + yShift is the distance from the
     * icon's top to that middle), so setRotation swings the icon around the wheel to its outcome
     * angle.
     */
    private void fillCenter(Context context) {
        if (centerX != 0 || centerY != 0)
            return;
        if (context == null)
            return;
        int[] location = new int[2];
        roulette.getLocationOnScreen(location);
        centerX = location[0] + roulette.getWidth() / 2;
        centerY = location[1] + roulette.getHeight() / 2;

        if (Manager.getFortuneState().getPossibleOutcomes() == null)
            Manager.getFortuneManager().recalculateValues();

        for (FortuneOutcome fortuneOutcome : Manager.getFortuneState().getPossibleOutcomes()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(fortuneOutcome.getIcon());
            int width = DimensionHelper.getDimensionPixelSize(context, (float)fortuneOutcome.getWidth());
            int height = DimensionHelper.getDimensionPixelSize(context, (float)fortuneOutcome.getWidth());
            roulette.addView(imageView, new FrameLayout.LayoutParams(width, height));
            int yShift = DimensionHelper.getDimensionPixelSize(context, 100);
            int x = (roulette.getWidth() - width) / 2;
            int y = (roulette.getHeight() - height) / 2 - yShift;
            imageView.setX(x);
            imageView.setY(y);
            imageView.setPivotX(width / 2);
            imageView.setPivotY(height / 2 + yShift);
            imageView.setRotation(fortuneOutcome.getAngle());
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while the wheel is locked lets the touch pass on to other views.
        if (!canSpin)
            return false;
        // Raw coordinates match the on-screen center from fillCenter. atan2 gives the finger's
        // angle in radians, from -π to π, and it grows clockwise on screen because y grows
        // downward.
        Point drag = new Point(event.getRawX() - centerX, event.getRawY() - centerY);
        double angle = Math.atan2(drag.y, drag.x);

        Point velocity = new Point(event.getRawX(), event.getRawY());
        lastEvents.add(new Pair<>(velocity, event.getEventTime()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // After this, startAngle + angle equals the wheel's current rotation, so the wheel
                // does not jump when the drag begins.
                startAngle -= angle;
                currentAngle = startAngle;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Projects the drag forward along the recent movement; the gap in radians between
                // the projected angle and the current angle becomes the fling speed.
                Pair<Point, Long> startPair = lastEvents.getFirst();

                //get the average speed
                velocity = velocity.deduct(startPair.first);
                long eventTime = event.getEventTime();
                velocity.multiply(eventTime - startPair.second);

                lastEvents.clear();


                //Velocity is the difference between current and past moments in polar coordinates + velocity which was
                //in android coordinates. So predicted time between current and past point is equal to 0.1 sec
                int predictedTime = 5;
                Point futureDrag = drag.add(velocity.multiply(predictedTime / 50f));
                double futureAngle = Math.atan2(futureDrag.y, futureDrag.x);

                double speed = futureAngle - angle;
                // Below 0.04 rad (about 2.3 degrees) the release counts as a plain drag. Adding
                // the finger angle back stores the wheel's current rotation as its new resting
                // angle, and the wheel stays unlocked.
                if (Math.abs(speed) < 0.04) {
                    startAngle += angle;
                    break;
                }
                FortuneOutcome outcome = Manager.getFortuneManager().spinWheel();
                // No eligible outcome: the wheel stays unlocked as after a release without a fling.
                if (outcome == null) {
                    startAngle += angle;
                    break;
                }

                rotateWithSpeed(speed, outcome);
                break;
            case MotionEvent.ACTION_MOVE:
                // While moving, the wheel follows the finger directly, without animation.
                currentAngle = startAngle + angle;
                roulette.setRotation((float)Math.toDegrees(currentAngle));
                break;
        }
        // Consuming the event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Clears canSpin first so no new drag can interfere. The target turns the wheel so the
     * outcome's icon angle sits at 180 degrees, adds a random jitter in [-25, 25) degrees, then
     * adds whole turns in the fling's direction: one turn below 0.06, two below 0.1 and four above
     * that.
     */
    private void rotateWithSpeed(double speed, final FortuneOutcome outcome) {

        Log.d(LOG_TAG, "Outcome: " + outcome.getCaptionInternal());
        canSpin = false;

        boolean backwards = speed < 0;

        float rotation = (180 - outcome.getAngle()) + (random.nextFloat() * 50 - 25);
        long duration;

        if (Math.abs(speed) < 0.04) {
            rotation += (backwards ? -1 : 1) * Math.toDegrees(TWO_PI);
            duration = 6000;
        }
        else if (Math.abs(speed) < 0.06) {
            rotation += (backwards ? -1 : 1) * Math.toDegrees(TWO_PI);
            duration = 4000;
        }
        else if (Math.abs(speed) < 0.1) {
            rotation += (backwards ? -1 : 1) * Math.toDegrees(TWO_PI * 2);
            duration = 5000;
        }
        else {
            rotation += (backwards ? -1 : 1) * Math.toDegrees(TWO_PI * 4);
            duration = 6000;
        }

        float from = (float)Math.toDegrees(normalizeAngle(startAngle));
        // If the target is less than a full turn from the start, one more turn is added. Example:
        // outcome angle 90, no jitter and a forward speed of 0.05 give 90 + 360 = 450; starting
        // from 120 the gap is 330, so the target becomes 810.
        if (Math.abs(rotation - from) < Math.toDegrees(TWO_PI)) {
            rotation += (backwards ? -1 : 1) * Math.toDegrees(TWO_PI);
        }

        ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(roulette, "rotation", from, rotation);
        rotationAnimation.setDuration(duration);

        // This cubic curve starts fast and eases out over most of the duration, so the wheel
        // appears to coast to a stop.
        rotationAnimation.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.8f, 0.5f, 1.0f));

        rotationAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                canSpin = false;
                // The buttons reappear only here, after the spin, so the next spin has to be
                // unlocked again.
                buttons.setVisibility(View.VISIBLE);

                outcome.applyEffect();

                switch (outcome.getKind()) {
                    case SmallMoney:
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_small_money, Toast.LENGTH_SHORT).show();
                        break;
                    case MiddleMoney:
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_middle_money, Toast.LENGTH_SHORT).show();
                        break;
                    case BigMoney:
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_big_money, Toast.LENGTH_SHORT).show();
                        break;
                    case Sale:
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_sale, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        // Any other kind, including an empty slot, shows the nothing-won message.
                        Toast.makeText(ClickerCoreApplication.getContext(), R.string.win_nothing, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        rotationAnimation.start();

        // Set as soon as the animation starts. For example, 810 degrees normalizes to π/2 (90
        // degrees), the wheel's resting angle, and the next ACTION_DOWN turns that back into an
        // offset.
        startAngle = normalizeAngle(Math.toRadians(rotation));
        currentAngle = 0;
    }

    /**
     * Folds an angle into [-π, π] by adding or subtracting whole turns; values of exactly ±π are
     * left as they are.
     */
    public static double normalizeAngle(double startAngle) {
        while (startAngle > Math.PI || startAngle < -Math.PI) {
            if (startAngle > Math.PI)
                startAngle -= TWO_PI;
            if (startAngle < -Math.PI)
                startAngle += TWO_PI;
        }
        return startAngle;
    }
}
