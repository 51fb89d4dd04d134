/*
 * Hosts every screen of the app as a fragment inside one content container and forwards system and
 * device events to whichever fragment is on top. On first launch a splash fragment is added to its
 * own layout; when it reports it is finished, the initial screen is chosen from the stored licence
 * agreement and later screens are pushed onto the back stack with the measured root size as
 * arguments. Application broadcasts, Bluetooth adapter changes and phone call states are routed to
 * the current ScaledFragment, and regaining window focus reroutes by connection state. Toolbar
 * title and icons follow every back-stack change, and a shared navigationLocked flag cleared after
 * 300 ms drops repeated navigation taps.
 */
package com.renvetro.headphonesmanager.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvetro.headphone.hm1.R;
import com.renvetro.headphonesmanager.HeadphonesManagerApplication;
import com.renvetro.headphonesmanager.PreferenceStore;
import com.renvetro.headphonesmanager.controller.base.DeviceFindFragment;
import com.renvetro.headphonesmanager.controller.base.DeviceStatusFragment;
import com.renvetro.headphonesmanager.controller.base.DialogActivity;
import com.renvetro.headphonesmanager.controller.base.FragmentViewCallback;
import com.renvetro.headphonesmanager.controller.base.ScaledFragment;
import com.renvetro.headphonesmanager.model.DebugLog;
import com.renvetro.headphonesmanager.model.command.Counter;
import com.renvetro.headphonesmanager.model.protocol.Frame;

import java.io.Serializable;

/**
 * Acts as the FragmentViewCallback for its fragments, which call back into it for splash
 * completion, licence and find-earphone selection, device type and dialogs.
 */
public class FragmentChangeActivity extends DialogActivity implements FragmentManager.OnBackStackChangedListener, FragmentViewCallback{

    // fragment constants
	private static final String SPLASH_FRAGMENT_TAG          = "com.renvetro.headphonesmanager.controller.FragmentChangeActivity.SplashFragment";
    /**
     * Each tag is used both as the fragment-manager tag and as the back-stack entry name, and
     * pushFragment, replaceFragment, updateTitleForFragment and checkAgreementAndRoute all compare
     * against these exact strings, so a tag must stay identical across all of them.
     */
    private static final String LICENSE_FRAGMENT_TAG         = "com.renvetro.headphonesmanager.controller.FragmentChangeActivity.LicenseFragment";
    private static final String DEVICE_LIST_FRAGMENT_TAG     = "com.renvetro.headphonesmanager.controller.FragmentChangeActivity.DeviceListFragment";
    private static final String HOME_FRAGMENT_TAG            = "com.renvetro.headphonesmanager.controller.FragmentChangeActivity.HomeFragment";
    private static final String DEVICE_FIND_FRAGMENT_TAG     = "com.renvetro.headphonesmanager.controller.FragmentChangeActivity.DeviceFindFragment";
    private static final String INFORMATION_FRAGMENT_TAG     = "com.renvetro.headphonesmanager.controller.FragmentChangeActivity.InformationFragment";
    private static final String INFORMATION_LICENSE_FRAGMENT_TAG = "com.renvetro.headphonesmanager.controller.FragmentChangeActivity.InformationLicenseFragment";

    // layout constants
	private static final int CONTENT_ROOT_LAYOUT_ID = R.id.rootLayout;

	// key constants
	private static final String KEY_HEIGHT = "savedHeight";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
	 * recreated.
	 */
	private static final String KEY_WIDTH = "savedWidth";
	private static final String KEY_DEVICETYPE = "deviceType";

	// dialog keys
	private static final String DIALOG_KEY_FIND_DEVICE = "IsAgreedFindDevice";
	/**
	 * Dialog keys identify a dialog to DialogActivity, so the show and dismiss methods below must
	 * pass the same constant for dismissal to reach the shown dialog.
	 */
	private static final String DIALOG_KEY_DISABLED_EARPHONE = "DisableEarphoneView";

	/**
	 * Back-stack size at the previous change, compared in onBackStackChanged to tell a push from a
	 * pop; seeded in onCreate.
	 */
	private int lastBackStackCount;
	/**
	 * Root container size, measured in showInitialScreen or restored from saved state, and passed
	 * to every pushed or replaced fragment; it stays 0 until one of those happens.
	 */
	private int rootHeight;
	private int rootWidth;
	/**
	 * Set by back, the toolbar info item, licence selection and find-earphone selection, and
	 * cleared by a runnable posted 300 ms later, so a second tap inside that window is ignored
	 * instead of pushing a second copy of a screen.
	 */
	private boolean navigationLocked;

	/**
	 * Device type string supplied by fragments through setDeviceType; it picks the icon set for
	 * the toolbar, with any unmatched value, including null, falling back to the et drawables. It
	 * survives recreation through the saved state.
	 */
	private String deviceType;

	/**
	 * Registered for call-state changes in onResume and removed in onPause, so call events only
	 * arrive while the activity is in the foreground.
	 */
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			handlePhoneCallState(state, incomingNumber);
		}
	};

	/**
	 * Maps the telephony state to the matching callback on the current fragment; with no
	 * ScaledFragment in the container the event is dropped, and any other state value is ignored.
	 */
	private void handlePhoneCallState(int state, String incomingNumber) {
		DebugLog.logWithTag("FragmentChangeActivity", "phoneCallEvent " + state);
		final ScaledFragment baseFragment = getCurrentFragment();
        if (baseFragment == null) return;
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			baseFragment.onCallIdle();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			baseFragment.onCallOffHook();
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			baseFragment.onCallRinging();
			break;
		}
	}

	/**
	 * Registered only between onResume and onPause; every action is dispatched to the current
	 * fragment and all of them are dropped when the container holds no ScaledFragment.
	 */
	private BroadcastReceiver deviceEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		final ScaledFragment baseFragment = getCurrentFragment();
		if (null != baseFragment) {
			String action = intent.getAction();
			if ("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.DeviceProviderBound".equals(action)) {
				baseFragment.onDeviceProviderBound();
			} else if ("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.DeviceProviderUnbind".equals(action)) {
				baseFragment.onDeviceProviderUnbind();
			} else if ("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnWaitOperation".equals(action)) {
				baseFragment.onWaitOperation();
			} else if ("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnEarphoneAuthStart".equals(action)) {
				baseFragment.onEarphoneAuthStart();
			} else if ("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnEarphoneAuthSuccess".equals(action)) {
				baseFragment.onEarphoneAuthSuccess();
			} else if ("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnLostDevice".equals(action)) {
				// A lost device is acted on only while this window has focus; popping with a null
				// name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry, leaving only
				// the initial fragment that was added without one.
				if (hasWindowFocus()) {
					baseFragment.onLostDevice();
					getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			} else if ("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnUpdateDeviceControl".equals(action)) {
				// The payload is forwarded only when it is the expected type; a missing extra or
				// one of another type is ignored without notice.
				Serializable serializableExtra = intent.getSerializableExtra("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.SerializableKey");
				if (serializableExtra instanceof Frame) {
					baseFragment.onUpdateDeviceControl((Frame) serializableExtra);
				}
			} else if ("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.Action.OnDetectionError".equals(action)) {
				Serializable serializableExtra = intent.getSerializableExtra("com.renvetro.headphonesmanager.HeadphonesManagerApplication.Broadcast.SerializableKey");
				if (serializableExtra instanceof Counter) {
					baseFragment.onDetectionError((Counter) serializableExtra);
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// The adapter also broadcasts transitional states such as STATE_TURNING_OFF, and a
			// missing extra yields -1; only the final ON and OFF states reach the fragment, as a
			// single boolean.
			final int bondState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			if ((bondState == BluetoothAdapter.STATE_ON) || (bondState == BluetoothAdapter.STATE_OFF)) {
				baseFragment.onBluetoothStateChanged((bondState == BluetoothAdapter.STATE_ON));
			}
			}
		}
		}
	};

    /**
     * Unlike deviceEventReceiver, this one is registered from onCreate to onDestroy, so the
     * application connection is reset even while the activity is paused; while resumed both
     * receivers see the same Bluetooth broadcast.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int bondState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if ((bondState == BluetoothAdapter.STATE_ON) || (bondState == BluetoothAdapter.STATE_OFF)) {
                    // Given the enclosing check, this branch runs only for STATE_OFF.
                    if (!(bondState == BluetoothAdapter.STATE_ON)) {
                        ((HeadphonesManagerApplication) FragmentChangeActivity.this.getApplication()).resetConnection();
                    }
                }
            }
        }
    };

    /**
     * Called after every back-stack change and on focus gain; the tag of the top fragment decides
     * toolbar icon visibility and the title. The splash tag hides both icons but leaves the title
     * unchanged, and an unknown tag changes nothing.
     */
    private void updateTitleForFragment() {
		final ScaledFragment fragment = getCurrentFragment();
        if (null != fragment) {
			final String tag = fragment.getTag();
            // Every branch that falls through to setTitleText assigns a real string resource here;
            // the splash and unknown-tag branches return before 0 could be used.
            int title = 0;
            if (SPLASH_FRAGMENT_TAG.equals(tag)) {
                setNavigationIconVisible(false);
                setInfoIconVisible(false);
                return;
            } else if (LICENSE_FRAGMENT_TAG.equals(tag)) {
                setNavigationIconVisible(false);
                setInfoIconVisible(false);
                title = R.string.license_title;
            } else if (DEVICE_LIST_FRAGMENT_TAG.equals(tag)) {
                setNavigationIconVisible(false);
                setInfoIconVisible(false);
                title = R.string.app_name;
            } else if (HOME_FRAGMENT_TAG.equals(tag)) {
                setNavigationIconVisible(false);
                setInfoIconVisible(true);
                title = R.string.app_name;
            } else if (DEVICE_FIND_FRAGMENT_TAG.equals(tag)) {
                setNavigationIconVisible(true);
                setInfoIconVisible(false);
                title = R.string.app_name;
            }  else if (INFORMATION_FRAGMENT_TAG.equals(tag)) {
                setNavigationIconVisible(true);
                setInfoIconVisible(false);
                title = R.string.app_name;
            }  else if (INFORMATION_LICENSE_FRAGMENT_TAG.equals(tag)) {
                setNavigationIconVisible(true);
                setInfoIconVisible(false);
                title = R.string.license_title;
            } else {
                return;
            }
            setTitleText(getString(title));
		}
	}

    /**
     * Runs on focus gain and does nothing while the splash exists or the container is empty. With
     * both device and earphone connected, a device list on top advances to the home screen and
     * other screens stay as they are; if either connection is missing, both dialogs are dismissed
     * and the whole back stack is popped.
     */
    private void checkAgreementAndRoute() {
        final ScaledFragment fragment = getCurrentFragment();
        if (isSplashShowing() || (null == fragment)) return;

        final boolean deviceConnected = ((HeadphonesManagerApplication)this.getApplication()).isDeviceConnected();
        final boolean earphoneConnected = ((HeadphonesManagerApplication)this.getApplication()).isEarphoneConnected();
        if (deviceConnected && earphoneConnected) {
            final String tag = fragment.getTag();
            if (LICENSE_FRAGMENT_TAG.equals(tag)) {
                // No specific routing while the licence agreement is shown
            } else if (DEVICE_LIST_FRAGMENT_TAG.equals(tag)) {
                pushFragment(HOME_FRAGMENT_TAG);
            } else if (HOME_FRAGMENT_TAG.equals(tag)) {
                // No specific routing to fragment if Home fragment in stack
            } else if (DEVICE_FIND_FRAGMENT_TAG.equals(tag)) {
                // No specific routing to fragment if Device Find Fragment in stack
            } else if (INFORMATION_FRAGMENT_TAG.equals(tag)) {
                // No specific routing to fragment if Information Fragment in stack
            } else if (INFORMATION_LICENSE_FRAGMENT_TAG.equals(tag)) {
                // No specific routing to fragment if Information License Fragment in stack
            }
        } else {
            dismissFindDeviceDialog();
            dismissDisableEarphoneDialog();
            // Popping immediately empties the stack synchronously, so the updateTitleForFragment
            // call that follows in onWindowFocusChanged already sees the initial fragment.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * True from showSplashScreen until the removal committed in onSplashFinished has executed;
     * commits run asynchronously, so the splash can still be found briefly after that call.
     */
    private boolean isSplashShowing() {
        final Fragment fragment =  getSupportFragmentManager().findFragmentByTag(SPLASH_FRAGMENT_TAG);
        return (null != fragment);
    }

    /**
     * Adds the splash only if no fragment with its tag exists; it goes into its own layout and is
     * not put on the back stack, so back never returns to it.
     */
    private void showSplashScreen() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        SplashFragment splashFragment = new SplashFragment();
        fragment = getSupportFragmentManager().findFragmentByTag(SPLASH_FRAGMENT_TAG);
        if (null != fragment) {
            return;
        }
        transaction.add(R.id.splashLayout, splashFragment, SPLASH_FRAGMENT_TAG);
        transaction.commit();
    }

    /**
     * The root size is read here, once the splash has finished and the layout has had a chance to
     * be measured; read before layout it would be 0. The initial fragment is added without a
     * back-stack entry or size arguments, and because no back-stack change fires, the title is set
     * directly.
     */
    private void showInitialScreen() {
        final View contentRootView = findViewById(CONTENT_ROOT_LAYOUT_ID);
        rootWidth = contentRootView.getWidth();
        rootHeight = contentRootView.getHeight();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int title = 0;
        ScaledFragment fragment = null;
        String tag = null;
        if (PreferenceStore.isLicenseAgreed(this)) {
            fragment = new DeviceListFragment();
            tag = DEVICE_LIST_FRAGMENT_TAG;
            title = R.string.app_name;
        } else {
            fragment = new LicenseFragment();
            tag = LICENSE_FRAGMENT_TAG;
            title = R.string.license_title;
        }
        setTitleText( getString(title));
        transaction.add(CONTENT_ROOT_LAYOUT_ID, fragment, tag);
        transaction.commit();
    }

    /**
     * Has effect only on API 23 and above. When the boolean resource is true the light-status-bar
     * flag is set, giving dark status bar icons over the chosen colour; the call replaces the
     * decor view's system UI flags with just that flag or with 0.
     */
    public void applyStatusBarColor(int colorId, int priorityBooleanId)
    {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M){
            Window window = this.getWindow();
            boolean isDarkColor = this.getResources().getBoolean(priorityBooleanId);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(isDarkColor ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            window.setStatusBarColor(ResourcesCompat.getColor(this.getResources(), colorId, null));
        }
    }

    /**
     * The splash removal and the initial screen are committed as two separate transactions, and
     * the root size is read only in the second step.
     */
    @Override
    public void onSplashFinished(ScaledFragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(getSupportFragmentManager().findFragmentByTag(SPLASH_FRAGMENT_TAG));
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
        showInitialScreen();
    }

    /**
     * Debounced through navigationLocked, like the other navigation handlers, before pushing the
     * licence information screen.
     */
    @Override
    public void onLicenseSelected(ScaledFragment fragment, View view) {
        if (navigationLocked) {
            return;
        }

        navigationLocked = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationLocked = false;
            }
        }, 300);
        pushFragment(INFORMATION_LICENSE_FRAGMENT_TAG);
    }

    @Override
    public void onFindEarphoneSelected(ScaledFragment fragment, View view) {
        if (navigationLocked) {
            return;
        }

        navigationLocked = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationLocked = false;
            }
        }, 300);

        pushFragment(DEVICE_FIND_FRAGMENT_TAG);
    }

    /**
     * Writes directly into the toolbar's title view; callers pass a resolved string, not a
     * resource id.
     */
    public void setTitleText(CharSequence title) {
        TextView textView = ((TextView) findViewById(R.id.titleTextView));
        textView.setText(title);
    }

    /**
     * Adds a new fragment on top of the current one rather than replacing it, so earlier screens
     * stay in the container beneath it and findFragmentById returns the newest one. An unknown tag
     * throws before anything is committed.
     */
    public void pushFragment(String tag) {
        Fragment fragment = null;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("com.renvetro.headphonesmanager.controller.base.BaseFragment.Key.Width", rootWidth);
        bundle.putInt("com.renvetro.headphonesmanager.controller.base.BaseFragment.Key.Height", rootHeight);

        if (LICENSE_FRAGMENT_TAG.equals(tag)) {
            fragment = new LicenseFragment();
        } else if (DEVICE_LIST_FRAGMENT_TAG.equals(tag)) {
            fragment = new DeviceListFragment();
        } else if (HOME_FRAGMENT_TAG.equals(tag)) {
            fragment = new DeviceStatusFragment();
        }  else if (DEVICE_FIND_FRAGMENT_TAG.equals(tag)) {
            fragment = new DeviceFindFragment();
        }  else if (INFORMATION_FRAGMENT_TAG.equals(tag)) {
            fragment = new InformationFragment();
        }  else if (INFORMATION_LICENSE_FRAGMENT_TAG.equals(tag)) {
            fragment = new LicenseInformationFragment();
        } else {
            throw new IllegalArgumentException("unknown tag " + tag);
        }
        fragment.setArguments(bundle);
        transaction.add(CONTENT_ROOT_LAYOUT_ID, fragment, tag);
        // The back-stack entry both lets back pop this screen and triggers onBackStackChanged,
        // which sees the count grow, calls onBackStackPushed on the new top fragment and updates
        // the title and icons.
        transaction.addToBackStack(tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Shows the back arrow in the drawable set matching deviceType or removes it with a null icon;
     * clicking it routes through onBackPressed as wired in onCreate.
     */
    public void setNavigationIconVisible(boolean visible) {
        final Toolbar toolbar = ((Toolbar)findViewById(R.id.toolBar));
        if (visible) {
            if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
                toolbar.setNavigationIcon(R.drawable.lc_icon_arrow_back);
            } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
                toolbar.setNavigationIcon(R.drawable.xc_icon_arrow_back);
            } else {
                toolbar.setNavigationIcon(R.drawable.et_icon_arrow_back);
            }
        } else {
            toolbar.setNavigationIcon(null);
        }
        toolbar.invalidate();
    }

    /**
     * Stores the value read by the two icon setters; icons already shown keep their drawable until
     * a setter runs again, for example on the next back-stack change.
     */
    public void setDeviceType(ScaledFragment fragment, String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType(ScaledFragment fragment) {
        return deviceType;
    }

    /**
     * Swaps the container contents without a back-stack entry, so onBackStackChanged does not
     * fire; the title is therefore set here, while toolbar icon visibility is left as it was and
     * existing back-stack entries are untouched.
     */
    public void replaceFragment(String tag) {
        Fragment fragment = null;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("com.renvetro.headphonesmanager.controller.base.BaseFragment.Key.Width", rootWidth);
        bundle.putInt("com.renvetro.headphonesmanager.controller.base.BaseFragment.Key.Height", rootHeight);
        int title = 0;

        if (LICENSE_FRAGMENT_TAG.equals(tag)) {
            fragment = new LicenseFragment();
            title = R.string.license_title;
        } else if (DEVICE_LIST_FRAGMENT_TAG.equals(tag)) {
            fragment = new DeviceListFragment();
            title = R.string.app_name;
        } else if (HOME_FRAGMENT_TAG.equals(tag)) {
            fragment = new DeviceStatusFragment();
            title = R.string.app_name;
        }  else if (DEVICE_FIND_FRAGMENT_TAG.equals(tag)) {
            fragment = new DeviceFindFragment();
            title = R.string.app_name;
        }  else if (INFORMATION_FRAGMENT_TAG.equals(tag)) {
            fragment = new InformationFragment();
            title = R.string.app_name;
        }  else if (INFORMATION_LICENSE_FRAGMENT_TAG.equals(tag)) {
            fragment = new LicenseInformationFragment();
            title = R.string.license_title;
        } else {
            throw new IllegalArgumentException("unknown tag " + tag);
        }
        setTitleText(getString(title));
        fragment.setArguments(bundle);
        transaction.replace(CONTENT_ROOT_LAYOUT_ID, fragment, tag);
        transaction.commit();
    }

    /**
     * Relies on the information menu inflated in onCreate before the first call. The icon is
     * chosen from deviceType the same way as the navigation arrow, then shown or hidden.
     */
    public void setInfoIconVisible(boolean visible) {
        final Toolbar toolbar = ((Toolbar)findViewById(R.id.toolBar));
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(R.id.action_information);
        if ("com.renvetro.headphonesmanager.model.control.DeviceType.LC".equals(deviceType)) {
            item.setIcon(R.drawable.lc_icon_info);
        } else if ("com.renvetro.headphonesmanager.model.control.DeviceType.XC".equals(deviceType)) {
            item.setIcon(R.drawable.xc_icon_info);
        } else {
            item.setIcon(R.drawable.et_icon_info);
        }
        item.setVisible(visible);
        toolbar.invalidate();
    }

    /**
     * Takes a colour resource id and resolves it with the activity theme left out.
     */
    public void setTitleColor(int colorId) {
        TextView textView = ((TextView) findViewById(R.id.titleTextView));
        textView.setTextColor(ResourcesCompat.getColor(getResources(), colorId, null));
    }

	/**
	 * A larger count than last time counts as a push and a smaller one as a pop; for example,
	 * popping inclusively from 3 entries to 0 gives a single onBackStackPopped on the remaining
	 * fragment. An equal count fires neither callback, but the title is still refreshed.
	 */
	@Override
	public void onBackStackChanged() {
		final FragmentManager manager = getSupportFragmentManager();
		int newBackStackCount = manager.getBackStackEntryCount();
		if (newBackStackCount > lastBackStackCount) {
			final ScaledFragment fragment = getCurrentFragment();
			if (null != fragment) {
				fragment.onBackStackPushed();
			}
		} else if (newBackStackCount < lastBackStackCount) {
			final ScaledFragment fragment = getCurrentFragment();
			if (null != fragment) {
				fragment.onBackStackPopped();
			}
		}
		lastBackStackCount = newBackStackCount;
		updateTitleForFragment();
	}

    /**
     * Takes a drawable or colour resource id and sets it as the whole toolbar background.
     */
    public void setToolbarBackground(int colorId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackground(ResourcesCompat.getDrawable(this.getResources(), colorId, null));
    }

	/**
	 * Returns the newest fragment in the root container only if it is a ScaledFragment; every
	 * caller treats null as nothing to notify or route.
	 */
	public ScaledFragment getCurrentFragment() {
		final FragmentManager manager = getSupportFragmentManager();
		if (null == manager) {
			return null;
		}
		final Fragment activeFragment = manager
				.findFragmentById(CONTENT_ROOT_LAYOUT_ID);
		if (null == activeFragment) {
			return null;
		}
		if (!(activeFragment instanceof ScaledFragment)) {
			return null;
		}
		return (ScaledFragment) activeFragment;
	}

    /**
     * Shown under DIALOG_KEY_FIND_DEVICE so that checkAgreementAndRoute can dismiss it with the
     * same key when the connection is lost.
     */
    public void showFindDeviceDialog() {
        String title = getString(R.string.dialog_caution_find_earphone_title);
        String message = getString(R.string.dialog_caution_find_earphone_message);
        String negativeButtonLabel = getString(R.string.dialog_caution_find_earphone_button_negative);
        String positiveButtonLabel = getString(R.string.dialog_caution_find_earphone_button_positive);
        showMessageDialog(DIALOG_KEY_FIND_DEVICE, title, message, negativeButtonLabel, positiveButtonLabel);
    }

    public void dismissFindDeviceDialog() {
        dismissDialog(DIALOG_KEY_FIND_DEVICE);
    }

    /**
     * Single-button dialog under its own key, dismissed by dismissDisableEarphoneDialog and by
     * checkAgreementAndRoute on disconnect.
     */
    public void showDisableEarphoneDialog() {
        showPositiveMessageDialog(DIALOG_KEY_DISABLED_EARPHONE,
                getString(R.string.dialog_unavailable_find_earphone_title),
                getString(R.string.dialog_unavailable_find_earphone_message),
                getString(R.string.dialog_unavailable_find_earphone_button));
    }

    public void dismissDisableEarphoneDialog() {
        dismissDialog(DIALOG_KEY_DISABLED_EARPHONE);
    }

    /**
     * The lock is taken before any checks, so even a back press consumed by a full-screen fragment
     * blocks navigation for 300 ms. A full-screen ScaledFragment swallows back entirely; otherwise
     * the default handling pops the top back-stack entry, or finishes the activity when the stack
     * is empty.
     */
    @Override
    public void onBackPressed() {
        if (navigationLocked) {
            return;
        }
        navigationLocked = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationLocked = false;
            }
        }, 300);

        final FragmentManager manager = getSupportFragmentManager();
        if (null == manager) {
            super.onBackPressed();
            return;
        }
        final Fragment activeFragment = manager
                .findFragmentById(CONTENT_ROOT_LAYOUT_ID);
        if (null == activeFragment) {
            super.onBackPressed();
            return;
        }
        if (!(activeFragment instanceof ScaledFragment)) {
            super.onBackPressed();
            return;
        }
        if (((ScaledFragment) activeFragment).isFullScreen())
            return;
        super.onBackPressed();
    }

	/**
	 * The toolbar is wired and both icons are hidden before any fragment exists. On a fresh start
	 * only the splash is added; on recreation the framework restores the fragments and back stack,
	 * so only the size and device type are read back here.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_change);

		Toolbar toolbar = ((Toolbar)findViewById(R.id.toolBar));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		toolbar.inflateMenu(R.menu.menu_information);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (navigationLocked) {
                    return false;
                }
                navigationLocked = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigationLocked = false;
                    }
                }, 300);
                // Opens the information screen through the same debounced push path as the other
                // toolbar actions.
                pushFragment(INFORMATION_FRAGMENT_TAG);
                return false;
            }
        });
        setNavigationIconVisible(false);
        setInfoIconVisible(false);

		// Seeded from the current count so a restored back stack is not mistaken for a push on the
		// first change.
		lastBackStackCount = getSupportFragmentManager().getBackStackEntryCount();
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (savedInstanceState == null) {
            showSplashScreen();
        } else {
            rootWidth = savedInstanceState.getInt(KEY_WIDTH);
            rootHeight = savedInstanceState.getInt(KEY_HEIGHT);
            deviceType = savedInstanceState.getString(KEY_DEVICETYPE);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(bluetoothStateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here because it was registered in onCreate; moving either call would leave
        // the two unbalanced.
        this.unregisterReceiver(bluetoothStateReceiver);
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Tears down exactly what onResume set up; an unregister without a matching register
        // throws IllegalArgumentException.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        this.unregisterReceiver(deviceEventReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The application supplies its own action list, and the Bluetooth state action is added so
        // the current fragment also learns about adapter on/off.
        final IntentFilter intentFilter = HeadphonesManagerApplication.createIntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(deviceEventReceiver, intentFilter);
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the measured root size and device type so that pushed fragments get the same size
		// and icons after recreation.
		outState.putInt(KEY_WIDTH, rootWidth);
		outState.putInt(KEY_HEIGHT, rootHeight);
        outState.putString(KEY_DEVICETYPE, deviceType);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
            // Routing runs before the title update so any synchronous pop is already reflected; a
            // push from routing commits asynchronously and updates the title later through
            // onBackStackChanged.
            checkAgreementAndRoute();
            updateTitleForFragment();
		}
		// The current fragment is notified on both gain and loss of focus, after any routing has
		// run.
		final ScaledFragment fragment = getCurrentFragment();
		if (null != fragment) {
			fragment.onWindowFocusChanged(hasFocus);
		}
	}

}
