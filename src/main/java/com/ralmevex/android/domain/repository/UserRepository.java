/*
 * Provides User lookups through the BaseRepository DAO, all from one shared instance. Each method
 * builds an ORMLite query against the User table and returns either the matching rows or a single
 * row. Every method catches the exception, logs it and returns null. Callers therefore get null
 * when a query fails, and the single-row lookups also return null when nothing matches.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

public class UserRepository extends BaseRepository<User> {

    private UserRepository() {
        super(User.class);
    }

    private static UserRepository userRepository;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static UserRepository getInstance() {
        if (userRepository == null)
            userRepository = new UserRepository();
        return userRepository;
    }


    public List<User> getDistinctExpenseUser() {
        List<User> userList = null;
        try {
            QueryBuilder<User, Integer> builder = getDao(type).queryBuilder();
            // The select is limited to the userName column with DISTINCT, so the rows that come
            // back carry one entry per distinct user name.
            builder.distinct().selectColumns(new String[]{"userName"}).query();
            userList = builder.query();

        } catch (Exception ex) {
            Log.e("user", "exception", ex);
        }

        return userList;
    }

    public List<User> getUserExceptLoggedIn(String name) {
        List<User> userList = null;
        try {
            QueryBuilder<User, Integer> builder = getDao(type).queryBuilder();
            // Keeps every row whose externalId differs from the given value, so the result is all
            // users except the one passed in.
            builder.where().not().eq("externalId", name);

            userList = builder.query();

        } catch (Exception ex) {
            Log.e("user", "exception", ex);
        }

        return userList;
    }

    public List<User> getSortedUsers() {
        List<User> books = null;
        try {
            QueryBuilder<User, Integer> builder = getDao(type).queryBuilder();
            // The false argument means descending order on loggedIn, so rows with a higher stored
            // value come first.
            builder.orderBy("loggedIn", false);

            books = builder.query();
        } catch (SQLException ex) {
            Log.e("UserRepository", " exception", ex);
        }

        return books;
    }

    public User getNameById(int id) {
        User user = null;
        try {
            QueryBuilder<User, Integer> builder = getDao(type).queryBuilder();

            builder.where().eq("id", id);
            // queryForFirst returns the first row that matches the id, or null when no row
            // matches.
            user = builder.queryForFirst();

        } catch (SQLException ex) {
            Log.e("UserRepository", "exception", ex);
        }

        return user;
    }

    public User getNameByName(String name) {
        User user = null;
        try {
            QueryBuilder<User, Integer> builder = getDao(type).queryBuilder();

            // This is an exact match on userName; the first matching row is returned, or null if
            // there is none.
            builder.where().eq("userName", name);
            user = builder.queryForFirst();

        } catch (SQLException ex) {
            Log.e("UserRepository", "exception", ex);
        }

        return user;
    }
}
