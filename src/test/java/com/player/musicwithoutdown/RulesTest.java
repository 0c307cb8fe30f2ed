/*
 * Checks ControlPanelManager.isUpdateNeeded against the dd/MM/yyyy date kept under
 * controlPanelUpdated in the filePreferences store: with nothing stored an update is needed, with
 * today's date none is, and with a date two days back one is needed again.
 */
package com.player.musicwithoutdown;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.player.musicwithoutdown.util.ControlPanelManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The once-a-day rule that decides whether the splash downloads the panel.
 */
public class RulesTest extends AppTest {

    private static void storedOn(Date date) {
        context().getSharedPreferences("filePreferences", Context.MODE_PRIVATE).edit()
                .putString("controlPanelUpdated", new SimpleDateFormat("dd/MM/yyyy").format(date)).commit();
    }

    @Test
    public void panelIsDownloadedWhenNoneIsStoredOrItIsOverADayOld() {
        assertTrue(ControlPanelManager.isUpdateNeeded(context()));
        storedOn(new Date());
        assertFalse(ControlPanelManager.isUpdateNeeded(context()));
        // 2 * 24 * 60 * 60 * 1000L is 172,800,000 ms, exactly two days, so the stored day is
        // before yesterday.
        storedOn(new Date(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L));
        assertTrue(ControlPanelManager.isUpdateNeeded(context()));
    }
}
