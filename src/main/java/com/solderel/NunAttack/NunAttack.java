/*
 * Android activity that loads the game's native libraries and turns Android touch events into
 * engine touch down, move and up calls. Pointer IDs go to the engine as ID + 1, and y is sent as
 * mGLView.getHeight() - y, so the engine sees a bottom-left origin. On multi-touch devices
 * mPointers keeps each held pointer's last position. Every action first calls ValidatePointers to
 * reconcile that list with the event, sending up and down for pointers that were missed, then
 * applies its own change; older devices send a single pointer 1.
 */
package com.solderel.NunAttack;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import com.solderel.IceWaveActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class NunAttack extends IceWaveActivity
{
	static
	{
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("NunAttack");
	}

	private static final String APP_PNAME = "com.solderel.NunAttack";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		USE_APK_EXPANSION = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Indexed by pointer ID: a slot holds that pointer's last sent position, or null when that ID
	 * is not down. ValidatePointers and the pointer-up path trim it so its last entry is the
	 * highest ID still down.
	 */
	private ArrayList<Point> mPointers = new ArrayList<Point>();

	private void ValidatePointers(MotionEvent aEvent)
	{
		ValidatePointers(aEvent, -1);
	}

	// Syncs the tracked pointers with those in the event (except aSkipID),
	// sending touch up for vanished pointers and touch down for new ones.
	private void ValidatePointers(MotionEvent aEvent, int aSkipID)
	{
		// The array holds every ID in the event except aSkipID, so aSkipID must be one of them or
		// the array is one slot short.
		int aPointerIDs[] = new int[aSkipID == -1 ? aEvent.getPointerCount() : aEvent.getPointerCount() - 1];
		int aPointerIndex = -1;
		for (int i = 0; i < aEvent.getPointerCount(); ++i)
		{
			int aPointerID = aEvent.getPointerId(i);
			if (aPointerID == aSkipID)
			{
				continue;
			}
			++aPointerIndex;

			aPointerIDs[aPointerIndex] = aPointerID;
		}

		// Sorted so one ascending walk can merge the IDs against mPointers; since IDs are distinct
		// and sorted, aSlot equals the current ID once the while loop ends.
		Arrays.sort(aPointerIDs, 0, aPointerIDs.length);

		int aMaxValidPointerIndex = -1;
		// Example: mPointers [A, null, C] and event IDs {0, 3}. ID 0 keeps slot 0; for ID 3 the
		// while loop clears slot 2 and sends up for engine ID 3, then the else branch appends slot
		// 3 and sends down for engine ID 4, leaving [A, null, null, D].
		for (int aIDIndex = 0, aSlot = 0; aIDIndex < aPointerIDs.length; ++aIDIndex, ++aSlot)
		{
			while (aSlot < mPointers.size() && aSlot < aPointerIDs[aIDIndex])
			{
				Point aPos = mPointers.get(aSlot);
				if (aPos != null)
				{
					mPointers.set(aSlot, null);
					EngineTouchUp(aSlot + 1, aPos.x, mGLView.getHeight() - aPos.y);
				}

				++aSlot;
			}

			if (aSlot < mPointers.size())
			{
				if (mPointers.get(aSlot) == null)
				{
					final int aIndex = aEvent.findPointerIndex(aPointerIDs[aIDIndex]);
					Point aPos = new Point((int) aEvent.getX(aIndex), (int) aEvent.getY(aIndex));
					mPointers.set(aSlot, aPos);
					EngineTouchDown(aSlot + 1, aPos.x, mGLView.getHeight() - aPos.y);
				}
				aMaxValidPointerIndex = aSlot;
			}
			else
			{
				// Past the end of mPointers, every remaining ID is new: pad with nulls up to it
				// and append. The --aIDIndex offsets the outer increment.
				do
				{
					final int aIndex = aEvent.findPointerIndex(aPointerIDs[aIDIndex]);
					Point aPos = new Point((int) aEvent.getX(aIndex), (int) aEvent.getY(aIndex));
					for (aSlot = mPointers.size(); aSlot < aPointerIDs[aIDIndex]; ++aSlot)
					{
						mPointers.add(null);
					}
					mPointers.add(aPos);
					EngineTouchDown(aSlot + 1, aPos.x, mGLView.getHeight() - aPos.y);

					aMaxValidPointerIndex = aSlot;

					++aIDIndex;
				} while (aIDIndex < aPointerIDs.length);
				--aIDIndex;
			}
		}
		for (int i = mPointers.size() - 1; i > aMaxValidPointerIndex; --i)
		{
			Point aPos = mPointers.remove(i);
			if (aPos != null)
			{
				EngineTouchUp(i + 1, aPos.x, mGLView.getHeight() - aPos.y);
			}
		}
	}

	/**
	 * Returns the pointer index, not the ID, packed into the action's upper bits; callers map it
	 * to an ID with getPointerId.
	 */
	static int GetPointerIndex(int aAction)
	{
		return (aAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent)
	{
		if (!IsEngineInitialized())
		{
			return false;
		}

		boolean aResult = false;
		// Below API level 5 only the single-pointer path is used, with getRawX/getRawY screen
		// coordinates and engine pointer 1.
		final boolean MULTITOUCH_SUPPORTED = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR);

		final int aAction = aEvent.getAction();
		switch (aAction & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_MOVE:
			if (MULTITOUCH_SUPPORTED)
			{
				// After validation every ID in the event has a slot, so get(aPointerID) is in
				// range; only pointers whose position changed get a move.
				ValidatePointers(aEvent);
				for (int i = 0; i < aEvent.getPointerCount(); ++i)
				{
					final int aPointerID = aEvent.getPointerId(i);
					Point aPos = new Point((int) aEvent.getX(i), (int) aEvent.getY(i));
					if (!aPos.equals(mPointers.get(aPointerID)))
					{
						mPointers.set(aPointerID, aPos);
						EngineTouchMove(aPointerID + 1, aPos.x, mGLView.getHeight() - aPos.y);
					}
				}
			}
			else
			{
				EngineTouchMove(1, (int) aEvent.getRawX(), mGLView.getHeight() - (int) aEvent.getRawY());
			}
			aResult = true;
			break;

		case MotionEvent.ACTION_DOWN:
			if (MULTITOUCH_SUPPORTED)
			{
				// Skipping the new pointer means validation sends up for every stale slot and
				// empties the list when the event holds only this pointer; the loop then pads with
				// nulls so the add lands at index aPointerID.
				ValidatePointers(aEvent, aEvent.getPointerId(0));
				final int aPointerID = aEvent.getPointerId(0);
				for (int i = mPointers.size(); i < aPointerID; ++i)
				{
					mPointers.add(null);
				}
				Point aPos = new Point((int) aEvent.getX(0), (int) aEvent.getY(0));
				mPointers.add(aPos);
				EngineTouchDown(aPointerID + 1, aPos.x, mGLView.getHeight() - aPos.y);
			}
			else
			{
				EngineTouchDown(1, (int) aEvent.getRawX(), mGLView.getHeight() - (int) aEvent.getRawY());
			}
			aResult = true;
			break;

		case MotionEvent.ACTION_UP:
			if (MULTITOUCH_SUPPORTED)
			{
				ValidatePointers(aEvent);
				final int aPointerID = aEvent.getPointerId(0);
				mPointers.clear();
				EngineTouchUp(aPointerID + 1, (int) aEvent.getX(0), mGLView.getHeight() - (int) aEvent.getY(0));
			}
			else
			{
				EngineTouchUp(1, (int) aEvent.getRawX(), mGLView.getHeight() - (int) aEvent.getRawY());
			}
			aResult = true;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (MULTITOUCH_SUPPORTED)
			{
				final int aIndex = GetPointerIndex(aAction);
				final int aPointerID = aEvent.getPointerId(aIndex);
				// Example: after validation mPointers is [A] and the new ID is 2; padding gives
				// [A, null], size equals 2, so the position is appended. A lower free ID instead
				// overwrites its null slot.
				ValidatePointers(aEvent, aPointerID);
				for (int i = mPointers.size(); i < aPointerID; ++i)
				{
					mPointers.add(null);
				}
				Point aPos = new Point((int) aEvent.getX(aIndex), (int) aEvent.getY(aIndex));
				if (aPointerID == mPointers.size())
				{
					mPointers.add(aPos);
				}
				else
				{
					mPointers.set(aPointerID, aPos);
				}
				EngineTouchDown(aPointerID + 1, aPos.x, mGLView.getHeight() - aPos.y);
			}
			aResult = true;
			break;

		case MotionEvent.ACTION_CANCEL:
			if (MULTITOUCH_SUPPORTED)
			{
				ValidatePointers(aEvent);
				for (int i = mPointers.size() - 1; i > -1; --i)
				{
					Point aPos = mPointers.remove(i);
					if (aPos != null)
					{
						EngineTouchUp(i + 1, aPos.x, mGLView.getHeight() - aPos.y);
					}
				}
			}
			else
			{
				EngineTouchUp(1, (int) aEvent.getRawX(), mGLView.getHeight() - (int) aEvent.getRawY());
			}
			aResult = true;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (MULTITOUCH_SUPPORTED)
			{
				ValidatePointers(aEvent);
				final int aIndex = GetPointerIndex(aAction);
				final int aPointerID = aEvent.getPointerId(aIndex);
				// The leaving pointer is still in the event, so validation keeps it; it is cleared
				// here and trailing nulls are trimmed so the list ends at the highest ID still
				// down.
				mPointers.set(aPointerID, null);
				for (int i = mPointers.size() - 1; i > -1; --i)
				{
					if (mPointers.get(i) != null)
					{
						break;
					}

					mPointers.remove(i);
				}
				EngineTouchUp(aPointerID + 1, (int) aEvent.getX(aIndex), mGLView.getHeight() - (int) aEvent.getY(aIndex));
			}
			aResult = true;
			break;
		}

		return aResult;
	}

	@Override
	public String getAppPackageName()
	{
		return APP_PNAME;
	}

	@Override
	public String GetStoreUrl()
	{
		return NunAttackConfig.STORE_XML;
	}

	@Override
	public String GetPushNotification()
	{
		return "";
	}
	@Override
	public String GetPushNotificationSecret()
	{
		return "";
	}
	@Override
	public String GetBackendServerAddress()
	{
		return NunAttackConfig.BACKEND_SERVER_ADDRESS;
	}
}
