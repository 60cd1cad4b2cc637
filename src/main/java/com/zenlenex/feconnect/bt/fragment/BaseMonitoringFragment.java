/*
 * Declares a fragment base whose subclasses return the Field objects they currently show.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.support.v4.app.Fragment;

import com.zenlenex.feconnect.bt.database.objects.Field;

import java.util.List;

public abstract class BaseMonitoringFragment extends Fragment {

    public abstract List<Field> getAllVisibleFields();

}
