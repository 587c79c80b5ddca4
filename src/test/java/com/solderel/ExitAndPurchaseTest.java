/*
 * Tests the exit prompt and in-app purchases of IceWaveActivity, reading its static isInShop flag
 * by reflection. CloseApplication sets the flag while its dialog is open, and answering the dialog
 * clears it. Purchases go through the SMS pay singleton, whose scripted answer a test may change;
 * tearDown sets it back to FAILED so the next test starts from that answer.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;

import com.yodo1.sdk.game.Yodo14GameSmsPay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class ExitAndPurchaseTest extends GameTestBase
{
	private static boolean inShop()
	{
		// isInShop is static, so a value left set would carry into the next test.
		return ReflectionHelpers.<Boolean>getStaticField(IceWaveActivity.class, "isInShop");
	}

	@After
	public void tearDown()
	{
		Yodo14GameSmsPay.getInstance().setAnswer(Yodo14GameSmsPay.Answer.FAILED);
	}

	@Test
	public void exitPromptYesFinishesCancelsTheNotificationAndKillsTheProcess()
	{
		launch();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 is posted so the test can check that confirming the exit cancels it.
		notifications.notify(0, new Notification());

		IceWaveActivity.CloseApplication();
		assertTrue(inShop());
		// Yes finishes the activity, cancels notification 0, kills this process and clears the
		// shop flag; Robolectric only records the kill, so the test goes on running.
		answer(DialogInterface.BUTTON_POSITIVE);

		assertTrue(activity.isFinishing());
		assertNull(shadowOf(notifications).getNotification(0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(inShop());
	}

	@Test
	public void exitPromptNoOnlyLeavesTheShop()
	{
		launch();
		IceWaveActivity.CloseApplication();
		// No only clears the flag: the activity is not finishing and the process is not killed.
		answer(DialogInterface.BUTTON_NEGATIVE);

		assertFalse(inShop());
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void purchaseIsAnsweredUnpaidByTheStandIn()
	{
		launch();
		// BuyProduct returns true once the purchase is handed on; under the default FAILED answer
		// the engine is told EnginePurchaseFailed with the SKU.
		assertTrue(IceWaveActivity.BuyProduct("PRODUCT_COINS1", ""));

		assertTrue(engine().contains("EnginePurchaseFailed PRODUCT_COINS1"));
		assertFalse(inShop());
		// No catalog is given: the engine's count query finds it empty.
		assertEquals(0, IceWaveActivity.GetProductCount());
	}

	@Test
	public void purchaseSuccessAndCancelReachTheEngine()
	{
		launch();
		// Each answer is set just before its own BuyProduct, and counting exact log matches checks
		// that each result reaches the engine once.
		Yodo14GameSmsPay.getInstance().setAnswer(Yodo14GameSmsPay.Answer.SUCCESS);
		IceWaveActivity.BuyProduct("PRODUCT_GOLDCHEST", "");
		Yodo14GameSmsPay.getInstance().setAnswer(Yodo14GameSmsPay.Answer.CANCELED);
		IceWaveActivity.BuyProduct("PRODUCT_DOUBLECOINS", "");

		assertEquals(1, engine().stream().filter("EnginePurchaseSucceeded PRODUCT_GOLDCHEST"::equals).count());
		assertEquals(1, engine().stream().filter("EnginePurchaseUserCancelled PRODUCT_DOUBLECOINS"::equals).count());
		assertFalse(inShop());
	}
}
