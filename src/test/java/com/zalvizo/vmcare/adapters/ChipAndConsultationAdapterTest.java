package com.zalvizo.vmcare.adapters;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvizo.vmcare.models.ConsultationTypesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChipAndConsultationAdapterTest {

    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private List<String> tapFirstChip(int mode) {
        List<String> items = new ArrayList<>(Arrays.asList("Dust", "Pollen"));
        GridAdapter adapter = new GridAdapter(parent.getContext(), items, mode);
        GridAdapter.RecyclerViewHolders holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // attached to a window, so that the tap's click is delivered
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(holder.itemView);
        tap(holder.ll_skills);
        return items;
    }

    @Test
    public void aTappedChipIsRemovedWhileEditingAndKeptWhenReadOnly() {
        assertEquals(Arrays.asList("Pollen"), tapFirstChip(1));
        assertEquals(Arrays.asList("Dust", "Pollen"), tapFirstChip(3));
    }

    @Test
    public void aConsultationTypeShowsItsFeeOrItsNotesAndItsBoxFollowsTheMode() {
        ConsultationTypesData data = new ConsultationTypesData();
        ConsultationTypesData.ConsultationTypes video = data.new ConsultationTypes();
        video.setConsType("Video");
        video.setFees("25");
        video.setCurrencysymbol("$");
        ConsultationTypesData.ConsultationTypes visit = data.new ConsultationTypes();
        visit.setConsType("Visit");
        visit.setFees(" 0 ");
        visit.setNots("pay at the clinic");
        List<ConsultationTypesData.ConsultationTypes> types = Arrays.asList(video, visit);

        DoctorConsultationTypeAdapter editable = new DoctorConsultationTypeAdapter(parent.getContext(), types, 1);
        DoctorConsultationTypeAdapter.RecyclerViewHolders first = editable.onCreateViewHolder(parent, 0);
        editable.onBindViewHolder(first, 0);
        assertEquals("Video", first.tv_i_agree.getText().toString());
        assertEquals(" ($25)", first.tv_notes.getText().toString());
        assertTrue(first.chk_terms.isEnabled());
        first.chk_terms.setChecked(true);
        assertTrue(video.isIs_Selected());

        DoctorConsultationTypeAdapter readOnly = new DoctorConsultationTypeAdapter(parent.getContext(), types, 0);
        DoctorConsultationTypeAdapter.RecyclerViewHolders second = readOnly.onCreateViewHolder(parent, 1);
        readOnly.onBindViewHolder(second, 1);
        assertEquals(" (pay at the clinic)", second.tv_notes.getText().toString());
        assertFalse(second.chk_terms.isEnabled());
    }
}
