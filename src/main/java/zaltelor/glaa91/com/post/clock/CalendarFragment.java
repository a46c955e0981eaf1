/*
 * Shows the stored time slots as a single-column list and lets the user add more. onCreateView
 * reads the list as JSON from the default shared preferences under "timeRanges" and decodes it
 * with Gson. When nothing decodes, it seeds one default slot, then binds the list to a
 * CalendarTimerAdapter. The list and adapter are public static fields, so other classes can reach
 * the same instances. The add button appends a blank slot and opens TimeSlotDialog on that slot's
 * index, and GridSpacingItemDecoration spaces the rows.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.MainActivity;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.adapter.CalendarTimerAdapter;
import zaltelor.glaa91.com.post.model.TimeSlot;
import zaltelor.glaa91.com.post.ui.TimeSlotDialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class CalendarFragment extends Fragment {
    private final String TAG = CalendarFragment.class.getSimpleName().toUpperCase();
    private FloatingActionButton addButton;
    private RecyclerView  recyclerView;

    /**
     * Static, so these outlive this fragment instance; each onCreateView replaces both with a
     * freshly decoded list and a new adapter over it.
     */
    public static List<TimeSlot> timeRanges = new ArrayList<>();
    public static CalendarTimerAdapter timeRangeAdapter;

    public CalendarFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_item2_a, container, false);

        addButton = (FloatingActionButton) rootView.findViewById(R.id.fab_calendar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_calendar_hoursCheker);

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
        Gson gson = new Gson();
        // A missing key yields an empty string, for which Gson returns null, so a first run falls
        // into the branch below.
        String json = appSharedPrefs.getString("timeRanges", "");
        timeRanges = gson.fromJson(json, new TypeToken<List<TimeSlot>>(){}.getType());

        // Seeds one slot whose seven day flags are true for the first five entries and false for
        // the last two.
        if(timeRanges == null){
            timeRanges = new ArrayList<>();
            timeRanges.add(new TimeSlot("Patio", 19, 35, true, false,
                    new Boolean[]{true, true, true, true, true, false, false}));
        }

        timeRangeAdapter = new CalendarTimerAdapter(Main2Activity.appContext, timeRanges);

        GridLayoutManager mLayoutManager = new GridLayoutManager(Main2Activity.appContext, 1);
        recyclerView.setLayoutManager(mLayoutManager);

        // With one column and edges included, each item gets the full 9 dp on the left and right
        // and a bottom gap, plus a top gap on the first item only, so rows sit 9 dp apart.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(9), true));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(timeRangeAdapter);


        // Configurar el botón para agregar nuevos rangos de tiempo
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTimeRange();
            }
        });

        return rootView;
    }

    /**
     * applyDimension multiplies by the screen density; for example 9 dp at density 2.0 gives 18.0,
     * rounded to 18 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void addTimeRange() {
        // Agregar un nuevo rango de tiempo a la lista y abrir el diálogo para editarlo
        timeRanges.add(new TimeSlot("", 0, 0, true, false,
                new Boolean[]{false, false, false, false, false, false, false}));

        TimeSlotDialog newFragment = new TimeSlotDialog();

        Bundle bundle = new Bundle();
        // The add above must come first so that size minus one is the new slot's index, which the
        // dialog receives under "POS".
        bundle.putInt("POS", (timeRanges.size() - 1));
        newFragment.setArguments(bundle);

        newFragment.show(this.getFragmentManager(), TimeSlotDialog.class.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Splits the spacing so that the outer edges and every gap between columns come to the same
     * width. With includeEdge, 3 columns and 30 px, the columns get left/right of 30/10, 20/20 and
     * 10/30, so neighbouring gaps are 10+20 and 20+10, both 30. Without it they get 0/20, 10/10
     * and 20/0.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap, since every item already adds a bottom gap
                // and a top gap on each row would double it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges there is no bottom gap, so each row after the first takes the gap
                // above it, leaving none at the outer top and bottom.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
