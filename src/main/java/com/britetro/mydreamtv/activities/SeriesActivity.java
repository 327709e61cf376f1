/*
 * Shows a series browser for a TV-style screen: a category list, a four-column poster grid, a
 * search box and a clock. onCreate binds views, injects the ViewModel factory and starts the clock
 * thread. It then calls initialize, which builds the adapters and asks CategoryViewModel for
 * series categories; when they arrive, the entry at position 1 is selected and loaded. Category
 * selection, search text and key presses all lead to loadCategory, which picks a
 * LatestSeriesViewModel source by id and pushes results into the grid adapter. Categories that
 * LiveActivity.isAdultCategory flags are gated behind a password stored in Prefs under
 * user_password.
 */
package com.britetro.mydreamtv.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import dagger.android.AndroidInjection;

import com.britetro.mydreamtv.adapter.CategoryAdapter;
import com.britetro.mydreamtv.adapter.SeriesAdapter;
import com.britetro.mydreamtv.database.category.CategoryViewModel;
import com.britetro.mydreamtv.database.series.LatestSeriesViewModel;
import com.britetro.mydreamtv.factory.ViewModelFactory;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.model.Series;
import com.britetro.mydreamtv.revize.Arama;
import com.britetro.mydreamtv.revize.Mesaj;
import com.britetro.mydreamtv.revize.Odak;
import com.britetro.mydreamtv.revize.Tumu;
import com.britetro.mydreamtv.utils.Prefs;
import com.moonstar.player.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class SeriesActivity extends BaseActivity implements SeriesAdapter.OnSeriesClickListener {

    /**
     * Columns in the series grid; setupSeriesGrid applies it, and isOnFirstColumn uses it to
     * decide when DPAD_LEFT should move focus to the category list.
     */
    int columnCount = 4;
    @BindView(R.id.date_tv)
    TextView dateNow;
    private CategoryAdapter categoryAdapter;
    private SeriesAdapter seriesAdapter;
    @BindView(R.id.rv_movies)
    VerticalGridView mSeriesRV;
    @BindView(R.id.rv_packages)
    ListView packagesRV;
    @BindView(R.id.search_button_control)
    ConstraintLayout tvSearch;
    @Inject
    ViewModelFactory viewModelFactory;
    @BindView(R.id.time_tv)
    TextView timeNow;
    @BindView(R.id.search_view)
    SearchView searchView;
    private CategoryViewModel categoryViewModel;
    /**
     * Last category chosen in the list; loadCategory's observers pass it to Tumu.sirala, and
     * clearing the search text reloads it.
     */
    private Category selectedCategory;
    private LatestSeriesViewModel seriesViewModel;
    /**
     * Started from onCreate and interrupted in onDestroy.
     */
    private Thread clockThread;


    @BindView(R.id.screenTitle)
    TextView screenTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        AndroidInjection.inject(this);
        ButterKnife.bind(this);
        showSearchButton();
        startClockTicker();
        initialize();
        Arama.hazirla(this);
    }

    private void showSearchButton() {
        tvSearch.setVisibility(View.VISIBLE);
    }

    private void setTitle(String title) {
        screenTitle.setText(title);
    }

    private void initialize() {
        setTitle(getResources().getString(R.string.series));
        // Both ViewModels come from the injected factory and are scoped to this activity, so they
        // survive configuration changes.
        seriesViewModel = ViewModelProviders.of(this, viewModelFactory).get(LatestSeriesViewModel.class);
        categoryViewModel = ViewModelProviders.of(this, viewModelFactory).get(CategoryViewModel.class);
        categoryAdapter = new CategoryAdapter(this);
        packagesRV.setAdapter(categoryAdapter);
        // The grid adapter is created before loadSeriesList, since category results lead to
        // loadCategory, which writes into seriesAdapter.
        setupSeriesGrid();
        setupSearchView();
        loadSeriesList();
    }

    private void setupSearchView() {
        EditText txtSearch = searchView.findViewById(R.id.search_src_text);
        txtSearch.setTextColor(getResources().getColor(R.color.colorPrimary));
        txtSearch.setHintTextColor(getResources().getColor(R.color.grey_light));
        txtSearch.setOnClickListener(v -> showKeyboard(v));
        // Set Search Close Icon
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_white_24dp);
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_search_white);
        // setIconified(false) expands the widget into a text box, and clearFocus then keeps it
        // from taking focus when the screen opens.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
            		// Any non-empty text becomes the ViewModel's search query, and the grid shows
            		// its results. Emptying the box restores the selected category, or does
            		// nothing if none has been chosen yet.
            		if (!query.isEmpty()) {
                    seriesViewModel.setSearchQuery(query);
                    seriesViewModel.getSearchResults().observe(SeriesActivity.this, new Observer<List<Series>>() {
                        @Override
                        public void onChanged(List<Series> results) {
                            seriesAdapter.setSeriesList(results);
                        }
                    });
                } else {
                        if (selectedCategory != null)
                        loadCategory(selectedCategory.getId());
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    @OnClick(R.id.search_button_control)
    public void onSearchClicked(View view) {
        toggleSearch();
    }


    private void loadSeriesList() {
        // The show_adults preference is passed through to loadCategories together with the series
        // content type.
        boolean showAdult = Prefs.getBoolean("show_adults");
        categoryViewModel.loadCategories(Category.ContentType.TYPE_SERIES.getValue(), showAdult);
        categoryViewModel.getCategories().observe(this, categories -> {
            if (categories != null) {
                showCategories(categories);
            }
        });
    }

    /**
     * True when the selected grid position starts a row. With columnCount 4, positions 0, 4 and 8
     * leave remainder 0 and return true, while position 5 leaves 1 and returns false.
     */
    private boolean isOnFirstColumn() {
        return (mSeriesRV.getSelectedPosition() % columnCount) == 0 || (mSeriesRV.getSelectedPosition() == 0);
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is requested only when a manager
        // exists.
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    private void showCategories(List<Category> categories) {
        // Runs before setCategories, so the adapter receives the list as Tumu.ekle leaves it.
        Tumu.ekle(this, categories);
        categoryAdapter.setCategories(categories);
        if (categories.size() > 0) {
            // Selection starts at position 1, the second row, and that category loads at once; an
            // empty list leaves the grid untouched.
            packagesRV.setSelection(1);
            selectedCategory = categoryAdapter.getCategory(1);
            loadCategory(selectedCategory.getId());
        }
    }

    /**
     * Chooses the data source by id: "-2" takes the search path with an empty query, "-1" fetches
     * the latest series, and any other id is treated as a category id. For example, "-2" sets the
     * query to "" and passes each result list through Tumu.sirala before the grid shows it.
     */
    private void loadCategory(String catId) {
        if (catId.equals("-2")) {
            seriesViewModel.setSearchQuery("");
            seriesViewModel.getSearchResults().observe(this, series -> {
                Tumu.sirala(selectedCategory, series);
                seriesAdapter.setSeriesList(series);
                // Each new list is shown from its first item.
                mSeriesRV.scrollToPosition(0);
            });
        } else if (catId.equals("-1")) {
            // "-1" shows the latest series
            try {
                seriesViewModel.fetchLatestSeries();
                seriesViewModel.getLatestSeries().observe(this, series -> {
                    seriesAdapter.setSeriesList(series);
                    mSeriesRV.scrollToPosition(0);
                });
            } catch (Exception ignored) {
            }

        } else {
            seriesViewModel.setCategoryId(catId);
            seriesViewModel.getSeriesByCategory().observe(this, series -> {
                Tumu.sirala(selectedCategory, series);
                seriesAdapter.setSeriesList(series);
                mSeriesRV.scrollToPosition(0);
            });
        }
    }

    /**
     * In DateFormat, kk is the hour counted 1 to 24, so midnight shows as 24:00.
     */
    private void updateClock() {
        Date c = Calendar.getInstance().getTime();
        timeNow.setText(DateFormat.format("kk:mm", c));
        dateNow.setText(DateFormat.format("dd/MM/yyyy", c));
    }

    @Override
    public void onItemClick(View view, int position) {
        Series series = seriesAdapter.getSeries(position);
        Intent intent = new Intent(this, SeriesDetailsActivity.class);
        intent.putExtra("id", series.getId().toString());
        View poster = view.findViewById(R.id.iv_poster);
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this, poster, getString(R.string.transition_poster))
                .toBundle();
        startActivity(intent, bundle);
    }

    public void setupSeriesGrid() {
        seriesAdapter = new SeriesAdapter(this, this);
        mSeriesRV.setAdapter(seriesAdapter);
        mSeriesRV.setNumColumns(columnCount);
        mSeriesRV.setHasFixedSize(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Odak.izgaraTus sees every key event first; when it returns true, the event is consumed
        // and nothing below runs.
        if (Odak.izgaraTus(this, event)) {
            return true;
        }

        // Only key-down is handled, so each press acts once. Yellow toggles search and 1 reloads
        // the latest series. Left on the first grid column moves focus to the category list but
        // still falls through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_PROG_YELLOW == event.getKeyCode()) {
                toggleSearch();
                return true;
            } else if (KeyEvent.KEYCODE_1 == event.getKeyCode()) {
                refreshSeries();
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode() &&
                    isOnFirstColumn()) {
                packagesRV.requestFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void refreshSeries() {
        loadCategory("-1");
    }

    public void startClockTicker() {
        // The clock updates once a second, first after one second has passed. Views are only
        // touched on the UI thread. The loop ends only when the thread is interrupted, which
        // onDestroy does.
        clockThread = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(() -> {
                            updateClock();
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        clockThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting ends the clock loop, either at its while check or by waking its sleep with
        // InterruptedException.
        clockThread.interrupt();
    }

    @OnItemSelected(R.id.rv_packages)
    public void onCategoryItemClick(AdapterView<?> parent, int position) {
        selectedCategory = categoryAdapter.getCategory(position);
        boolean isAdultCategory = LiveActivity.isAdultCategory(selectedCategory.getName());
        if (isAdultCategory) {
            if (!isPasswordEmpty()) {
                showPasswordDialog(selectedCategory);
            } else {
                showNewPasswordDialog();
            }
        } else {
            loadCategory(selectedCategory.getId());
        }
    }

    public void showNewPasswordDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_password, null);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(getResources().getString(R.string.create_pass));
        EditText enterPassword = dialogView.findViewById(R.id.password);
        EditText confirmPassword = dialogView.findViewById(R.id.confirm_password);
        // Focus alone does not raise the soft keyboard; it appears only when a field is clicked,
        // through showKeyboard.
        enterPassword.setShowSoftInputOnFocus(false);
        confirmPassword.setShowSoftInputOnFocus(false);
        enterPassword.setOnClickListener(v -> showKeyboard(v));
        confirmPassword.setOnClickListener(v -> showKeyboard(v));
        Button btnSavePassword = dialogView.findViewById(R.id.save_password);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        enterPassword.requestFocus();
        // Checks run in order and stop at the first failure: empty fields, then length under 4,
        // then mismatch. For example, "12" fails on length, while "1234" with "1235" passes length
        // but fails as different. Only when all pass is the password saved and the dialog closed;
        // saving does not load the category.
        btnSavePassword.setOnClickListener(v -> {
            String password = enterPassword.getText().toString();
            String passwordConfirm = confirmPassword.getText().toString();
            if (password.isEmpty() || passwordConfirm.isEmpty()) {
                showToast(getString(R.string.pass_not_empty));
                return;
            }
            if (password.length() < 4 || passwordConfirm.length() < 4) {
                showToast(getString(R.string.pass_only_4_digits));
                return;
            }
            if (!password.equals(passwordConfirm)) {
                showToast(getString(R.string.pass_must_be_same));
                return;
            }
            showToast(getString(R.string.password_saved));
            Prefs.setString("user_password", password);
            dialog.dismiss();
        });
    }

    private void showPasswordDialog(Category selectedCategory) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        EditText enterPassword = dialogView.findViewById(R.id.password);
        enterPassword.setShowSoftInputOnFocus(false);
        enterPassword.setOnClickListener(v -> {
            showKeyboard(v);
        });
        Button btnEnterPassword = dialogView.findViewById(R.id.enter_password);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        btnEnterPassword.setOnClickListener(v -> {
            String password = enterPassword.getText().toString();
            String userPass = Prefs.getString("user_password");
            // An empty entry never matches, and the dialog closes after either outcome.
            if (!password.isEmpty() && password.equals(userPass)) {
                loadCategory(selectedCategory.getId());
            } else {
                showToast("Wrong Password");
            }
            dialog.dismiss();
        });
    }

    private boolean isPasswordEmpty() {
        String pass = Prefs.getString("user_password");
        // A zero-length stored value counts as no password set.
        return pass.length() == 0;
    }

    public void showToast(String msg) {
        // Mesaj.goster returns a Toast, which is shown here with the short duration.
        Mesaj.goster(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Visibility alone decides the direction: a visible box is hidden; otherwise it is shown and
     * given focus.
     */
    public void toggleSearch(){
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setVisibility(View.VISIBLE);
            searchView.requestFocus();
        }
    }
}
