/*
 * Lets the user browse movies by category, search them and open one in MovieDetailsActivity.
 * onCreate binds the views, starts a one-second clock thread, sets up the view models and
 * adapters, loads the categories and finally calls Arama.hazirla. The category list passes through
 * Tumu.ekle, and position 1 is selected and loaded automatically. Each category id picks one of
 * three LiveData sources, all ending in showMovies. Key presses go first to Odak.izgaraTus, then
 * to the yellow key, digit 1 and left-edge handling. Categories that LiveActivity.isAdultCategory
 * flags are opened only after the "user_password" check.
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
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import dagger.android.AndroidInjection;

import com.britetro.mydreamtv.adapter.CategoryAdapter;
import com.britetro.mydreamtv.adapter.MovieAdapter;
import com.britetro.mydreamtv.database.category.CategoryViewModel;
import com.britetro.mydreamtv.database.movies.LatestMoviesViewModel;
import com.britetro.mydreamtv.factory.ViewModelFactory;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.model.Movie;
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

/**
 * Movie browser, the sibling of SeriesActivity on the same layout: categories on the left
 * ("All", latest and the panel's movie categories), a poster grid on the right, search, and
 * adult categories behind the password stored in Prefs.
 */
public class MoviesActivity extends BaseActivity implements MovieAdapter.OnItemClickListener {

    /**
     * Used both for the grid's column count and by isOnFirstColumn, so the two always agree.
     */
    int columnCount = 4;
    /**
     * These views are assigned by ButterKnife.bind in onCreate and are null before it.
     */
    TextView dateNow;
    TextView timeNow;
    TextView screenTitle;
    ConstraintLayout tvSearch;
    VerticalGridView mMoviesRV;
    ListView packagesRV;
    SearchView searchView;
    @Inject
    ViewModelFactory viewModelFactory;
    private CategoryAdapter categoryAdapter;
    private MovieAdapter movieAdapter;
    private CategoryViewModel categoryViewModel;
    /**
     * Null until categories arrive. It is read when the search text is cleared and when movies are
     * sorted.
     */
    private Category selectedCategory;
    private LatestMoviesViewModel moviesViewModel;
    /**
     * Interrupted in onDestroy to stop the ticker.
     */
    private Thread clockThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        // Injection precedes initialize(), which needs viewModelFactory. Binding precedes any use
        // of the views.
        AndroidInjection.inject(this);
        ButterKnife.bind(this);
        tvSearch.setVisibility(View.VISIBLE);
        startClockTicker();
        initialize();
        // Runs last, once the views, view models and adapters exist.
        Arama.hazirla(this);
    }

    private void initialize() {
        screenTitle.setText(getResources().getString(R.string.movies));
        moviesViewModel = ViewModelProviders.of(this, viewModelFactory).get(LatestMoviesViewModel.class);
        categoryViewModel = ViewModelProviders.of(this, viewModelFactory).get(CategoryViewModel.class);
        categoryAdapter = new CategoryAdapter(this);
        packagesRV.setAdapter(categoryAdapter);
        setupMoviesGrid();
        setupSearchView();
        loadMoviesList();
    }

    private void setupSearchView() {
        EditText txtSearch = searchView.findViewById(R.id.search_src_text);
        txtSearch.setTextColor(getResources().getColor(R.color.colorPrimary));
        txtSearch.setHintTextColor(getResources().getColor(R.color.grey_light));
        txtSearch.setOnClickListener(v -> showKeyboard(v));
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_white_24dp);
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_search_white);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Search results go straight to the adapter, bypassing showMovies, so they are
                // neither sorted nor scrolled to the top. An empty query reloads the selected
                // category, and does nothing if none is selected yet.
                if (!query.isEmpty()) {
                    moviesViewModel.setSearchQuery(query);
                    moviesViewModel.getSearchResults().observe(MoviesActivity.this, results -> movieAdapter.setMovies(results));
                } else if (selectedCategory != null) {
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

    public void onSearchClicked(View view) {
        toggleSearch();
    }

    private void loadMoviesList() {
        // The "show_adults" preference decides whether loadCategories includes adult categories.
        boolean showAdult = Prefs.getBoolean("show_adults");
        categoryViewModel.loadCategories(Category.ContentType.TYPE_MOVIE.getValue(), showAdult);
        categoryViewModel.getCategories().observe(this, categories -> {
            if (categories != null) {
                showCategories(categories);
            }
        });
    }

    private boolean isOnFirstColumn() {
        // Example with 4 columns: selected position 8 gives 8 % 4 = 0, the first column; position
        // 9 gives column 1.
        return (mMoviesRV.getSelectedPosition() % columnCount) == 0;
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    private void showCategories(List<Category> categories) {
        // Tumu.ekle changes the list before the adapter sees it, so the positions used below refer
        // to the list after that call.
        Tumu.ekle(this, categories);
        categoryAdapter.setCategories(categories);
        if (categories.size() > 0) {
            // Position 1, the second row, is selected and loaded instead of position 0.
            packagesRV.setSelection(1);
            selectedCategory = categoryAdapter.getCategory(1);
            loadCategory(selectedCategory.getId());
        }
    }

    /** "-2" is "All" (an empty search), "-1" the latest movies, anything else a category id. */
    private void loadCategory(String catId) {
        // Each branch first sets the view model's input and then observes the matching LiveData
        // with this activity as owner.
        if (catId.equals("-2")) {
            moviesViewModel.setSearchQuery("");
            moviesViewModel.getSearchResults().observe(this, movies -> showMovies(movies));
        } else if (catId.equals("-1")) {
            moviesViewModel.fetchLatestMovies();
            moviesViewModel.getLatestMovies().observe(this, movies -> showMovies(movies));
        } else {
            moviesViewModel.setCategoryId(catId);
            moviesViewModel.getMoviesByCategory().observe(this, movies -> showMovies(movies));
        }
    }

    private void showMovies(List<Movie> movies) {
        // Every category load is sorted by Tumu.sirala against the current category and then shown
        // from the top.
        Tumu.sirala(selectedCategory, movies);
        movieAdapter.setMovies(movies);
        mMoviesRV.scrollToPosition(0);
    }

    private void updateClock() {
        Date c = Calendar.getInstance().getTime();
        // "kk" counts hours 1–24, so five past midnight shows as 24:05.
        timeNow.setText(DateFormat.format("kk:mm", c));
        dateNow.setText(DateFormat.format("dd/MM/yyyy", c));
    }

    @Override
    public void onMovieClick(View view, int position) {
        Movie movie = movieAdapter.getMovie(position);
        Intent intent = new Intent(this, MovieDetailsActivity.class);
        // MovieDetailsActivity reads this string under the same "id" key.
        intent.putExtra("id", movie.getId().toString());
        View poster = view.findViewById(R.id.iv_poster);
        // The poster is the shared element. The detail layout uses the same iv_poster id for the
        // matching image.
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this, poster, getString(R.string.transition_poster))
                .toBundle();
        startActivity(intent, bundle);
    }

    public void setupMoviesGrid() {
        movieAdapter = new MovieAdapter(this, this);
        mMoviesRV.setAdapter(movieAdapter);
        mMoviesRV.setNumColumns(columnCount);
        mMoviesRV.setHasFixedSize(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The helper sees every key event first, and returning true stops all handling here.
        if (Odak.izgaraTus(this, event)) {
            return true;
        }
        // Only key-down events are handled here. Key-up events always go on to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_PROG_YELLOW == event.getKeyCode()) {
                toggleSearch();
                return true;
            } else if (KeyEvent.KEYCODE_1 == event.getKeyCode()) {
                loadCategory("-1");
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode() && isOnFirstColumn()) {
                // Focus moves to the category list, but the event is not consumed and still
                // reaches super.
                packagesRV.requestFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void startClockTicker() {
        // The first update comes one second after start, so the clock views keep their layout text
        // until then.
        clockThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        // An interrupt during sleep throws InterruptedException, which the empty
                        // catch swallows, and the thread ends.
                        Thread.sleep(1000);
                        runOnUiThread(() -> updateClock());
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
        // An update already posted to the UI thread can still run after this interrupt.
        clockThread.interrupt();
    }

    /** Bound to item selection of the category list (see MoviesActivity_ViewBinding). */
    public void onCategoryItemClick(AdapterView<?> parent, int position) {
        // selectedCategory is replaced before the adult check runs.
        selectedCategory = categoryAdapter.getCategory(position);
        if (LiveActivity.isAdultCategory(selectedCategory.getName())) {
            // If no password has been stored yet, the creation dialog opens instead, and the
            // category is not loaded afterwards.
            if (Prefs.getString("user_password").length() != 0) {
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
        // Focus alone does not raise the keyboard. It appears only when a field is clicked,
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
        btnSavePassword.setOnClickListener(v -> {
            String password = enterPassword.getText().toString();
            String passwordConfirm = confirmPassword.getText().toString();
            // Checks run in order, and the dialog stays open on each failure. "123"/"123" fails on
            // length; "1234"/"1235" fails on the mismatch.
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
            // Stored under "user_password", the same key read by onCategoryItemClick and
            // showPasswordDialog.
            Prefs.setString("user_password", password);
            dialog.dismiss();
        });
    }

    private void showPasswordDialog(Category category) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        EditText enterPassword = dialogView.findViewById(R.id.password);
        enterPassword.setShowSoftInputOnFocus(false);
        enterPassword.setOnClickListener(v -> showKeyboard(v));
        Button btnEnterPassword = dialogView.findViewById(R.id.enter_password);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        btnEnterPassword.setOnClickListener(v -> {
            String password = enterPassword.getText().toString();
            // Empty input never matches. The dialog closes whether the password was right or
            // wrong.
            if (!password.isEmpty() && password.equals(Prefs.getString("user_password"))) {
                loadCategory(category.getId());
            } else {
                showToast("Wrong Password");
            }
            dialog.dismiss();
        });
    }

    public void showToast(String msg) {
        Mesaj.goster(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toggleSearch() {
        // Shows the search view and gives it focus when it is hidden, and hides it otherwise.
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setVisibility(View.VISIBLE);
            searchView.requestFocus();
        }
    }
}
