/*
 * Room database over five entity tables. getInstance hands out a single process-wide instance,
 * whose DAOs are shared by the view models and the sign-in screen.
 */
package com.britetro.mydreamtv.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.britetro.mydreamtv.database.category.CategoryDao;
import com.britetro.mydreamtv.database.channel.ChannelDao;
import com.britetro.mydreamtv.database.favorite.FavoriteDao;
import com.britetro.mydreamtv.database.movies.MovieDao;
import com.britetro.mydreamtv.database.series.SeriesDao;
import com.britetro.mydreamtv.model.Category;
import com.britetro.mydreamtv.model.CategoryUpdate;
import com.britetro.mydreamtv.model.Channel;
import com.britetro.mydreamtv.model.Movie;
import com.britetro.mydreamtv.model.Series;

/**
 * The app database, filled from the panel at sign-in. Screens read counts synchronously, so
 * queries are allowed on the main thread; revize/Duzen also opens the file by name.
 */
@Database(entities = {Category.class, Channel.class, Movie.class, Series.class, CategoryUpdate.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // volatile makes other threads see a fully built instance under double-checked locking.
    private static volatile AppDatabase instance;

    public abstract CategoryDao categoryDao();

    public abstract ChannelDao channelDao();

    public abstract MovieDao movieDao();

    public abstract SeriesDao seriesDao();

    public abstract FavoriteDao favoriteDao();

    public static AppDatabase getInstance(Context context) {
        // The outer check skips locking once the database exists; the inner check stops two
        // threads that both saw null from building two databases.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an activity.
                    // Destructive fallback drops and recreates the tables when the schema version
                    // changes without a migration, which loses the favourite flags as well as the
                    // lists.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "xtreamplus_db")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
