/*
 * The PreferenceManager is created in onCreate, and a screen is bound to the ListView only when
 * both the screen and the list exist. The screen may therefore arrive before or after the view:
 * setPreferenceScreen binds at once if the list is there, and onViewCreated binds otherwise.
 * addPreferencesFromResource needs the manager, so it must come after super.onCreate.
 */
package com.privolor.keyboard.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library fragment that shows a screen of framework preferences in a list, as the
 * framework's own PreferenceFragment does for framework fragments. The framework keeps the
 * PreferenceManager's constructor and its screen and inflation members to itself, so they are
 * reached by reflection.
 */
public abstract class PreferenceFragment extends Fragment {
    /**
     * Passed to the PreferenceManager constructor as its first activity request code.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = newPreferenceManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        // The list reference is dropped with the view. The manager and the screen stay, and
        // onViewCreated binds the screen to the next list.
        list = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        // The manager receives the screen before it is stored here and bound to the list.
        invoke("setPreferences", new Class[]{PreferenceScreen.class}, screen);
        preferenceScreen = screen;
        bindPreferences();
    }

    /** Inflates the preference XML into the current screen (a new one if there is none yet). */
    public void addPreferencesFromResource(int preferencesResId) {
        // Either way, the result goes through setPreferenceScreen, so it is both stored and bound.
        setPreferenceScreen((PreferenceScreen) invoke("inflateFromResource",
                new Class[]{Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, preferenceScreen));
    }

    private void bindPreferences() {
        if (preferenceScreen != null && list != null) {
            preferenceScreen.bind(list);
        }
    }

    private static PreferenceManager newPreferenceManager(Activity activity) {
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            // setAccessible is needed because the constructor is not public. Any reflective
            // failure, such as the constructor being absent, surfaces as an IllegalStateException.
            constructor.setAccessible(true);
            return constructor.newInstance(activity, FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PreferenceManager cannot be created", e);
        }
    }

    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod finds only methods declared on PreferenceManager itself with
            // exactly these parameter types, and the result comes back as Object for the caller to
            // cast.
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PreferenceManager." + name + " failed", e);
        }
    }
}
