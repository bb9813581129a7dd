package com.ellatia.main;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bth.vn.game.mobo.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {
    @Test
    public void loadingLayoutInflatesThroughCommittedIds() {
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.zl_loading, null);
        assertNotNull((TextView) v.findViewById(R.id.zl_progress_text));
    }
}
