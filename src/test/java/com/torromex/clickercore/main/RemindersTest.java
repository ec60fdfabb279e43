/*
 * Builds a hut and then a mill for stars, taps the mountain until a hut upgrade is affordable,
 * buys it, and sends the game to the background. The alarms scheduled in AlarmManager are
 * collected by request code, and each due time is checked against the wall-clock bracket around
 * leaving. Each alarm is then fired and its notification's title and text are checked. Last, the
 * return notification's content intent is sent, and the test waits for a new MainActivity.
 */
package com.torromex.clickercore.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.receivers.AlarmReceiver;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.support.MainScreen;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Going to the background schedules the reminders (bank full, collector ready, building done,
 * come back); each alarm posts its own notification, and a notification opens the game.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    @Test
    public void leavingSchedulesRemindersAndANotificationOpensTheGame() throws Exception {
        try (TestGame game = TestGame.start()) {
            Context app = game.host.application();
            // A hut, then a mill whose star collector takes 10 minutes.
            MainScreen.buildForStars(1);
            game.host.pump(300);
            MainScreen.buildForStars(3);
            // A hut upgrade for people, running while the player is away.
            Building hut = MainScreen.building(1);
            View mountain = game.view(R.id.main_button_tap);
            // The loop ends only once canBuyForPeople accepts the level 1 upgrade price.
            while (!Manager.getGameManager().canBuyForPeople(hut.getUpgradePrice(1))) {
                game.host.touch(mountain);
            }
            Manager.getGameManager().buyUpgradeForBuilding(hut, 1, null);
            assertTrue(hut.isUpgrading());

            // left and right bracket leave(), which is when the alarms are scheduled, so an alarm
            // due `in` ms later must fall within [left + in, right + in].
            long left = System.currentTimeMillis();
            game.host.leave();
            long right = System.currentTimeMillis();
            Map<Integer, ScheduledAlarm> alarms = new HashMap<>();
            // Every scheduled alarm must target AlarmReceiver; keying by request code keeps one
            // alarm per code, with a later one replacing an earlier.
            for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
                // Each kind of reminder has its own slot: the request code.
                alarms.put(shadowOf(alarm.operation).getRequestCode(), alarm);
            }
            // Four codes are used: 1 bank, 3 collector, 4 upgrade, 5 return.
            assertEquals(4, alarms.size());
            GameState state = Manager.getGameState();
            // (capacity − current) / bankPPS, and the due time is round(partTime × (that + 1)):
            // capacity 100, current 40, PPS 10 give 6, and a part time of 10000 gives 70000 ms.
            double bankSeconds = (state.getBankCapacity().getValue() - state.getBankCurrent().getValue()) / state.getBankPPS().getValue();
            assertDue("bank full", alarms.get(1), left, right, Math.round(state.getBankPartChargeTime() * (bankSeconds + 1)));
            assertDue("mill collector ready", alarms.get(3), left, right, MainScreen.building(3).getCollector().getTimeToReady());
            assertDue("hut upgraded", alarms.get(4), left, right, (long) hut.getTimeToUpgrade());
            // Come back: a day after the first reminder, then every day.
            assertEquals(alarms.get(4).triggerAtTime + Manager.getGameDefaults().getReturnPushDelay(), alarms.get(5).triggerAtTime);
            assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(5).interval);

            // Each alarm posts its own reminder, under its own key, with its own texts.
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Each row holds a request code, then the title and text string resources expected on
            // the notification posted under that same id.
            int[][] reminders = {{1, R.string.push_local_bank, R.string.push_local_bank_b},
                    {3, R.string.push_local_collector, R.string.push_local_collector_b},
                    {4, R.string.push_local_building, R.string.push_local_building_b},
                    {5, R.string.push_local_return, R.string.push_local_return_b}};
            for (int[] reminder : reminders) {
                // send() fires the PendingIntent as the alarm would; the receiver then gets up to
                // 5 s to post.
                alarms.get(reminder[0]).operation.send();
                assertTrue("reminder " + reminder[0] + " is posted",
                        game.host.pumpUntil(() -> shadowOf(notifications).getNotification(reminder[0]) != null, 5000));
                Notification posted = shadowOf(notifications).getNotification(reminder[0]);
                assertEquals(app.getString(reminder[1]), shadowOf(posted).getContentTitle().toString());
                assertEquals(app.getString(reminder[2]), shadowOf(posted).getContentText().toString());
            }
            // The return notification (id 5) is the one whose content intent is tested.
            Notification notification = shadowOf(notifications).getNotification(5);

            // Keeping the current activity lets the wait tell a newly opened MainActivity apart
            // from the one already shown.
            MainActivity before = game.main;
            notification.contentIntent.send();
            assertTrue("the game opens", game.host.pumpUntil(
                    () -> game.host.current() instanceof MainActivity && game.host.current() != before, 20000));
        }
    }

    /**
     * The bounds are inclusive: the alarm must be due exactly `in` ms after some instant inside
     * the bracket.
     */
    private static void assertDue(String what, ScheduledAlarm alarm, long left, long right, long in) {
        assertTrue(what + " in " + in + " ms", alarm.triggerAtTime >= left + in && alarm.triggerAtTime <= right + in);
    }
}
