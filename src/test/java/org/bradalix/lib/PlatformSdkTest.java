package org.bradalix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import belvazo.adapter.BelvaZoSdkFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlatformSdkTest extends GameTestBase {
	/**
	 * Builds the data a sign-in answer carries, holding only the token key, like
	 * BelvaZoCore.newAccount but without its gid and pid.
	 */
	private static Bundle token(String token) {
		Bundle data = new Bundle();
		data.putString("token", token);
		return data;
	}

	@Test
	public void loginPostsUidAndToken() {
		EvtHelper.getPlatformSdk().closeFloatView();
		idle();
		List<Object> post = lastPost();
		assertEquals(1000, post.get(0));
		assertEquals(3, post.size());
		assertTrue(((String) post.get(2)).length() > 0);
	}

	@Test
	public void switchAccountLogoutAndSdkListenersPostTheirMessages() {
		EvtHelper.getPlatformSdk().showAgreement();
		EvtHelper.getPlatformSdk().logout();
		idle();
		assertEquals(1000, ShadowEvtHelper.posted.get(0).fields.get(0));
		assertEquals(1000, lastPost().get(0));
		core.switchAccountListener.onSuccess(token("t2"));
		assertEquals(Arrays.asList(1002, null, "t2"), lastPost());
		core.switchAccountListener.onFailture(4, "no");
		assertEquals(Arrays.asList(1003, 4, "no"), lastPost());
		core.backToGameLoginListener.onSuccess(new Bundle());
		assertEquals(Arrays.asList(1004), lastPost());
		core.backToGameLoginListener.onFailture(5, "bad");
		assertEquals(Arrays.asList(1005, 5, "bad"), lastPost());
	}

	@Test
	public void payAnswersUnpaidAndFillsAnEmptyCpParam() {
		PlatformSDKPayParams params = new PlatformSDKPayParams();
		params.cp_param = "";
		EvtHelper.getPlatformSdk().pay2(params);
		idle();
		assertEquals(1007, lastPost().get(0));
		assertEquals(3, lastPost().size());
		// An empty cp_param is overwritten in the caller's own params object with a 13-digit
		// string before the SDK is called.
		assertTrue(params.cp_param.matches("\\d{13}"));
		params.cp_param = "kept";
		EvtHelper.getPlatformSdk().pay2(params);
		assertTrue(core.calls.get(core.calls.size() - 1).contains(", kept, "));
	}

	@Test
	public void roleReportsRouteByTypeWithUpdateTimeRule() {
		PlatformSDKRoleReport role = new PlatformSDKRoleReport();
		role.roleUpdateTime = 55;
		// Calls logged earlier are counted so the new ones can be cut out with subList.
		int before = core.calls.size();
		role.type = 0;
		EvtHelper.getPlatformSdk().reportRole(role);
		// Type 0 reaches no SDK method at all.
		assertEquals(before, core.calls.size());
		role.type = 1;
		EvtHelper.getPlatformSdk().reportRole(role);
		role.type = 2;
		EvtHelper.getPlatformSdk().reportRole(role);
		role.type = 3;
		EvtHelper.getPlatformSdk().reportRole(role);
		List<String> calls = core.calls.subList(before, core.calls.size());
		// Types 1, 2 and 3 go to creatRoleInfo, submitRoleInfo and upgradeRoleInfo in that order;
		// the role map prints as key=value through HashMap.toString, and creation carries -1 for
		// roleLevelMTime while submission carries the roleUpdateTime of 55.
		assertTrue(calls.get(0).startsWith("creatRoleInfo(") && calls.get(0).contains("roleLevelMTime=-1"));
		assertTrue(calls.get(1).startsWith("submitRoleInfo(") && calls.get(1).contains("roleLevelMTime=55"));
		assertTrue(calls.get(2).startsWith("upgradeRoleInfo("));
	}

	@Test
	public void ageReminderIconAndReminder() {
		EvtHelper.getPlatformSdk().switchAccount();
		idle();
		assertEquals(Arrays.asList(1014, "http://127.0.0.1/age_appropriate_icon.png"), lastPost());
		EvtHelper.getPlatformSdk().startExtension();
		assertEquals("Age reminder", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void agreementAndWebPageOnlyOnceInitialised() {
		// A delegate straight from the factory has not been initialised; BelvaZoCore is a
		// singleton, so any call it made would still land in core.calls, yet the count for "show"
		// stays 0.
		PlatformSDKDelegate fresh = BelvaZoSdkFactory.create();
		fresh.showCertification();
		fresh.showWebPage("http://127.0.0.1/a");
		assertEquals(0, countCalls(core.calls, "show"));
		EvtHelper.getPlatformSdk().showCertification();
		EvtHelper.getPlatformSdk().showWebPage("http://127.0.0.1/b");
		assertTrue(core.calls.contains("showUAgreement()"));
		assertEquals("http://127.0.0.1/b", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backKeyOpensSdkExitDialogWhoseExitStopsTheGame() {
		idleFor(2100);
		// Releasing the back key opens the SDK's exit dialog rather than the game's own.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(core.calls.contains("showExitDailog()"));
		// Set before the click so that the engine's exit notification returns 1 when the Exit
		// button's listener reaches it.
		ShadowEvtHelper.exitAppResult = 1;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(called("nativeNotifyExitApp()"));
	}

	@Test
	public void withoutSdkTheGamesOwnExitDialogExits() {
		// With no SDK, showExitDialog builds the game's own dialog, and its negative button is the
		// one that exits.
		EvtHelper.clearPlatformSdk();
		activity.showExitDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit the game?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The exit work queued by the click throws SecurityException when the looper is drained;
		// the test requires that, then checks the engine was still notified.
		assertThrows(SecurityException.class, GameTestBase::idle);
		assertTrue(called("nativeNotifyExitApp()"));
	}

	@Test
	public void realNameFailureInStartedGameAndScreenshot() {
		// Before the game has started, a failed real-name check posts nothing and the screenshot
		// listener returns null.
		core.authResultListener.onFailture(1, "no");
		assertEquals(0, ShadowEvtHelper.posted.size());
		assertNull(core.screenshotListener.createScreenshot());
		// Once the game is started and the looper drained, the same failure posts the one-field
		// message 1013 and a screenshot is produced.
		EvtHelper.setGameStarted(true);
		idle();
		core.authResultListener.onFailture(1, "no");
		assertEquals(Arrays.asList(1013), lastPost());
		Bitmap bitmap = core.screenshotListener.createScreenshot();
		assertNotNull(bitmap);
	}
}
