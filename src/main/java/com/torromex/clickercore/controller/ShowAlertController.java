/*
 * Pulls queued alerts from Manager.getAlertsManager() and shows them in one activity while it is
 * resumed: help alerts as fragments added to the activity, ordinary alerts as a GameAlertDialog,
 * and micro alerts as toasts. The battle help fragment, the help fragment and the dialog each fill
 * a slot that holds at most one item, tracked by a field that is null while the slot is free. The
 * activity must forward its resume and pause to onResumeActivity and onPauseActivity; resume
 * subscribes to the queue broadcasts and pause unsubscribes. A fragment view being destroyed and a
 * dialog being dismissed or cancelled each free their slot and call showNextAlertIfPossible again,
 * so the queue drains as the user closes items.
 */
package com.torromex.clickercore.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.controller.dialogs.GameAlertDialog;
import com.torromex.clickercore.controller.fragments.BaseFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpBankFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpBuildingFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpCollectBankFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpCollectorFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpDailyBonusFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpMoreCoinsFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpMountainFirstFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpPowerupFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpSecondBuildingFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpSomeCoinsFragment;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.Alert;
import com.torromex.clickercore.model.alerts.HelpAlert;
import com.torromex.clickercore.model.alerts.MicroAlert;
import com.torromex.clickercore.view.toasts.MicroAlertToast;
import com.torromex.clickercore.view.toasts.MicroAlertToastBuilder;

public class ShowAlertController {
    private FragmentActivity activity;
    /**
     * Gates every show; true only between onResumeActivity and onPauseActivity for the owning
     * activity, and false from construction.
     */
    private boolean canShowAlerts;
    /**
     * The dialog currently on screen, or null when the dialog slot is free; only onHideAlert
     * clears it.
     */
    private GameAlertDialog showingAlertDialog;
    private HelpFragment helpFragment;
    private HelpFragment helpBattleFragment;
    /**
     * Frees whichever help slot holds the destroyed fragment and then tries to show the next
     * alert; a fragment in neither slot returns early and triggers nothing.
     */
    private BaseFragment.BaseFragmentListener helpFragmentsListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewDestroyed(BaseFragment hideHelpFragment) {
            if (hideHelpFragment == helpFragment) {
                helpFragment = null;
            } else if (hideHelpFragment == helpBattleFragment) {
                helpBattleFragment = null;
            } else {
                return;
            }

            showNextAlertIfPossible();
        }

        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {

        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {

        }
    };

    public ShowAlertController(FragmentActivity activity) {
        this.activity = activity;
        canShowAlerts = false;
    }

    /**
     * Calls for any activity other than the constructor's are ignored. The immediate check picks
     * up alerts queued while paused, since no broadcasts were received then.
     */
    public void onResumeActivity(FragmentActivity activity) {
        if (this.activity == activity) {
            canShowAlerts = true;

            Common.subscribeToIntent("alert_added_to_queue", broadcastReceiver);
            Common.subscribeToIntent("alert_help_added_to_queue", broadcastReceiver);

            showNextAlertIfPossible();
        }
    }

    /**
     * After unsubscribing, queued alerts wait until the next resume of the same activity.
     */
    public void onPauseActivity(FragmentActivity activity) {
        if (this.activity == activity) {
            canShowAlerts = false;

            Common.unsubcribeFromIntent(broadcastReceiver);
        }
    }

    /**
     * Both actions lead to the same re-check; any other action matches no case and does nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null)
                switch (intent.getAction()) {
                    case "alert_added_to_queue":
                    case "alert_help_added_to_queue":
                        showNextAlertIfPossible();
                        break;
                }
        }
    };

    /**
     * Order matters: battle help is tried first with no return, so it can appear in the same call
     * as another item; a general help alert or a dialog alert ends the call once the manager
     * returns one. Example: both help slots and the dialog slot free, with one help and one dialog
     * alert queued: this call shows only the help fragment, and the dialog waits for the next
     * broadcast or slot release. Micro alerts are reached only when no help or dialog alert was
     * returned.
     */
    private void showNextAlertIfPossible() {
        if (canShowAlerts) {
            if (helpBattleFragment == null) {
                HelpAlert alert = Manager.getAlertsManager().nextBattleHelpAlert();
                if (alert != null) {
                    showHelpBattleAlert(alert);
                }
            }

            if (helpFragment == null) {
                HelpAlert alert = Manager.getAlertsManager().nextHelpAlert();
                if (alert != null) {
                    showHelpAlert(alert);
                    return;
                }
            }

            if (showingAlertDialog == null) {
                Alert alert = Manager.getAlertsManager().nextAlert();
                if (alert != null) {
                    showAlert(alert);
                    return;
                }
            }

            MicroAlert alert = Manager.getAlertsManager().nextMicroAlert();
            if (alert != null) {
                showMicroAlert(alert);
            }
        }
    }

    /**
     * A null alert yields null; otherwise the fragment comes from the kind table, which is also
     * null for unmapped kinds.
     */
    private HelpFragment prepareHelpAlert(HelpAlert alert) {
        return (alert == null)
                ? null
                : helpFragmentByKind(alert.getKind());
    }

    /**
     * The slot is taken only when a fragment exists for the kind and its prepare accepts the
     * alert; otherwise nothing is shown and helpFragment stays null. The listener is set before
     * commit so the view-destroyed callback can free the slot, and the fragment supplies its own
     * container id.
     */
    private void showHelpAlert(HelpAlert helpAlert) {
        HelpFragment fragment = prepareHelpAlert(helpAlert);

        if ((fragment != null) && fragment.prepare(helpAlert)) {
            helpFragment = fragment;
            helpFragment.setListener(helpFragmentsListener);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(helpFragment.getFragmentContainer(), fragment)
                    .commit();
        }
    }

    /**
     * Same steps as showHelpAlert but filling the battle slot; both slots share one listener,
     * which tells them apart by object identity.
     */
    private void showHelpBattleAlert(HelpAlert helpAlert) {
        HelpFragment fragment = prepareHelpAlert(helpAlert);

        if ((fragment != null) && fragment.prepare(helpAlert)) {
            helpBattleFragment = fragment;
            helpBattleFragment.setListener(helpFragmentsListener);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(helpBattleFragment.getFragmentContainer(), fragment)
                    .commit();
        }
    }

    /**
     * The builder may return null for a kind, and prepareDialog may refuse; in either case
     * showingAlertDialog stays null and the slot remains free. Listeners go on before show so that
     * closing the dialog releases the slot.
     */
    private void showAlert(Alert alert) {
        if (alert != null) {
            GameAlertDialog alertDialog = new GameAlertDialog.Builder(activity, alert.getKind()).build();
            if (alertDialog != null) {
                alertDialog.setAlert(alert);
                if (alertDialog.prepareDialog()) {
                    alertDialog.setOnDismissListener(alertDismissListener);
                    alertDialog.setOnCancelListener(alertCancelListener);
                    showingAlertDialog = alertDialog;
                    showingAlertDialog.show();
                }
            }
        }
    }

    /**
     * Clears the dialog slot and immediately tries to fill it again.
     */
    private void onHideAlert() {
        showingAlertDialog = null;
        showNextAlertIfPossible();
    }

    /**
     * The identity check lets only the current dialog free the slot. Since a cancelled dialog is
     * normally also dismissed, the second callback finds the field null or holding a newer dialog
     * and does nothing, so onHideAlert runs once per dialog.
     */
    private DialogInterface.OnDismissListener alertDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog == showingAlertDialog) {
                onHideAlert();
            }
        }
    };

    private DialogInterface.OnCancelListener alertCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (dialog == showingAlertDialog) {
                onHideAlert();
            }
        }
    };

    /**
     * Toasts occupy no slot, so after one is shown the method re-enters showNextAlertIfPossible to
     * continue draining; this recursion adds one stack level per toast and stops when the queue
     * yields nothing, a help or dialog alert ends the call, or generateMicroAlert returns null.
     */
    private void showMicroAlert(MicroAlert alert) {
        if (activity != null && alert != null) {
            MicroAlertToast alertToast = MicroAlertToastBuilder.instantiateMicroAlertToast(activity, alert.getKind());
            alertToast.setMicroAlert(alert);
            Toast toast = alertToast.generateMicroAlert();
            if (toast != null) {
                toast.show();

                showNextAlertIfPossible();
            }
        }
    }

    /**
     * Kind codes 1 to 8, 10 and 11 map to help fragments; any other kind, including 9, returns
     * null, and the alert is not shown.
     */
    private HelpFragment helpFragmentByKind(int kind) {
        HelpFragment returnFragment = null;

        switch (kind) {
            case 1:
                returnFragment = new HelpMountainFirstFragment();
                break;
            case 2:
                returnFragment = new HelpPowerupFragment();
                break;
            case 3:
                returnFragment = new HelpSomeCoinsFragment();
                break;
            case 4:
                returnFragment = new HelpDailyBonusFragment();
                break;
            case 5:
                returnFragment = new HelpBuildingFragment();
                break;
            case 6:
                returnFragment = new HelpCollectorFragment();
                break;
            case 7:
                returnFragment = new HelpBankFragment();
                break;
            case 8:
                returnFragment = new HelpMoreCoinsFragment();
                break;
            case 10:
                returnFragment = new HelpCollectBankFragment();
                break;
            case 11:
                returnFragment = new HelpSecondBuildingFragment();
                break;
        }

        return returnFragment;
    }
}
