/*
 * Defines the app's SQLite database: the table and column names as public constants, and a CREATE
 * statement for each fixed table. When the file is first created, every fixed table is built; when
 * the stored version differs from VERSION, every user table is dropped and the fixed set is
 * recreated empty. Per-feed tables are named from an ApiQuery by the static helpers, which return
 * the name and statement but never execute them here.
 */
package com.drarotro.composers.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarotro.composers.api.ApiQuery;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open run onUpgrade, which wipes every cached row; nothing
     * is migrated.
     */
    private static final int VERSION = 18;
    private static final String DBNAME = "mynewsdb";


    /**
     * A null CursorFactory selects SQLite's default cursors, and the file is opened only when a
     * readable or writable database is first requested.
     */
    public DBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    public static final String TABLE_FEEDS = "feeds";
    public static final String KEY_ID = "_id";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String FEED_NAME = "name";

    public static final String FEED_FID = "fid";
    public static final String FEED_LASTACCESSED = "lastaccessed";
    public static final String FEED_POSITION = "position";
    public static final String FEED_JSON = "feed_json";
    public static final String FEED_NEWARTICLES = "new_articles";

    /**
     * fid is UNIQUE, so each feed id can occupy only one row; created_at is filled by SQLite
     * whenever an insert leaves it out.
     */
    private static final String CREATE_TABLE_FEEDS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FEEDS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
            + FEED_FID + " TEXT UNIQUE," +
            FEED_NAME + " TEXT," +
            FEED_JSON + " TEXT," +
            FEED_LASTACCESSED + " TEXT," +
            FEED_POSITION + " INTEGER," +
            FEED_NEWARTICLES + " INTEGER," +
            KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";

    /**
     * Only a prefix for the per-feed table names built below; no table called plain "feed" is ever
     * created.
     */
    public static  final String TABLE_FEED = "feed";
    public static final String FEED_ARTICLES_POINTER = "pointer";

    /**
     * Builds one cached list table per feed, sort type and direction; aid is UNIQUE, so an article
     * appears at most once in a given list.
     */
    public static String getFeedTableCreateQuery(ApiQuery apiQuery){
        String FEED_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS "
                + getFeedTableName(apiQuery) + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
                + ARTILE_AID + " TEXT UNIQUE, "
                + FEED_ARTICLES_POINTER + " TEXT, "
                + ARTILE_TIMESTAMP + " INTEGER,"
                + KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
        return FEED_CREATE_QUERY;
    }
    /**
     * Joins the prefix, feed id, sort type and direction with underscores; for example, id 42 with
     * constants DATE and DESC gives feed_42_DATE_DESC. The id is placed unquoted in SQL, so it
     * must only contain identifier-safe characters, and apiQuery and its page must be non-null.
     */
    public static String getFeedTableName(ApiQuery apiQuery){
        return TABLE_FEED + "_" + apiQuery.getFeedId() + "_" + apiQuery.getApiPage().getSortType().name() + "_" + apiQuery.getApiPage().getSortDir().name();
    }

    public static final String TABLE_FEED_ARTICLES = "feed_articles";
    /**
     * Neither fid nor aid is UNIQUE here, so the same feed–article pair can be stored more than
     * once.
     */
    private static final String CREATE_TABLE_FEED_ARTICLES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FEED_ARTICLES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
            + FEED_FID + " TEXT," +
            "aid" + " TEXT,"
            + KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";


    public static final String TABLE_ARTICLES = "articles";
    public static final String ARTILE_AID = "aid";
    public static final String ARTILE_JSON = "article_json";
    public static final String ARTILE_TIMESTAMP = "timestamp";

    /**
     * aid is UNIQUE, so each article is stored once; its body column uses BLOB affinity, unlike
     * the TEXT json column of feeds.
     */
    private static final String CREATE_TABLE_ARTICLES = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ARTICLES + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
            + ARTILE_AID + " TEXT UNIQUE," +
            ARTILE_JSON + " BLOB,"
            + ARTILE_TIMESTAMP + " INTEGER,"
            + KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";


    // User table column names
    public static final String TABLE_USER = "user";
    public static final String USER_UID = "uid";
    public static final String USER_NAME = "name";

    /**
     * No column is UNIQUE, so repeated inserts of the same uid add extra rows.
     */
    private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
            + USER_UID + " TEXT,"
            + USER_NAME + " TEXT,"
            + KEY_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";


    public static final String TABLE_DOMAINS = "domains";
    public static final String DOMAINS_DID = "did";
    public static final String DOMAINS_NAME = "name";
    public static final String DOMAINS_IMAGE = "image";

    /**
     * Unlike the feed and article tables, this one has no created_at column.
     */
    private static final String CREATE_TABLE_DOMAINS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DOMAINS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
            + DOMAINS_DID + " TEXT UNIQUE,"
            + DOMAINS_NAME + " TEXT,"
            + DOMAINS_IMAGE + " TEXT"
            + ")";


    public static final String TABLE_STREAMS = "streams";
    public static final String STREAMS_SID = "sid";
    public static final String STREAMS_NAME = "name";
    public static final String STREAMS_IMAGE = "image";

    private static final String CREATE_TABLE_STREAMS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_STREAMS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
            + STREAMS_SID + " TEXT UNIQUE,"
            + STREAMS_NAME + " TEXT,"
            + STREAMS_IMAGE + " TEXT"
            + ")";


    public static final String TABLE_DOWNLOAD = "download";
    public static final String DOWNLOAD_AID = "aid";
    public static final String DOWNLOAD_FID = "did";
    public static final String DOWNLOAD_NEEDDOWN = "needdown";

    /**
     * needdown defaults to 1 when an insert omits it; aid is UNIQUE, so each article has at most
     * one download row.
     */
    private static final String CREATE_TABLE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DOWNLOAD + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
            + DOWNLOAD_AID + " TEXT UNIQUE,"
            + DOWNLOAD_NEEDDOWN + " INTEGER DEFAULT 1"
            + ")";

    public static final String TABLE_DOC_ACTS = "docacts";
           public static final String DOC_ACTS_AID = "aid";
           public static final String DOC_ACTS_VOTEUP_COUNT = "voteup";
           public static final String DOC_ACTS_DELTA = "votedelta";

    /**
     * Keyed directly by the article id with no autoincrement _id column, so there is a single vote
     * row per article.
     */
    private static final String CREATE_TABLE_DOC_ACTS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DOC_ACTS + "(" + ARTILE_AID + " TEXT UNIQUE PRIMARY KEY,"
                 + DOC_ACTS_VOTEUP_COUNT + " INTEGER,"
                 + DOC_ACTS_DELTA + " INTEGER"
            + ")";

    public static final String TABLE_CLIENT_DOC_ACTS = "clientdocacts";
    public static final String CLIENT_DOC_ACTS_AID = "aid";
    public static final String CLIENT_DOC_ACTS_VOTE = "vote";
    public static final String CLIENT_DOC_ACTS_VIEW = "view";
    public static final String CLIENT_DOC_ACTS_MARK = "mark";


    /**
     * Per-article local state keyed by aid; mark and view are INTEGER while vote is stored as
     * TEXT.
     */
    private static final String CREATE_TABLE_CLIENT_DOC_ACTS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CLIENT_DOC_ACTS + "(" + ARTILE_AID + " TEXT UNIQUE PRIMARY KEY,"
            + CLIENT_DOC_ACTS_MARK + " INTEGER,"
            + CLIENT_DOC_ACTS_VIEW + " INTEGER,"
            + CLIENT_DOC_ACTS_VOTE + " TEXT"
            + ")";

    public static final String TABLE_IMAGEMETAS = "imagemetas";
    public static final String IMAGEMETAS_IMAGEID = "iid";
    public static final String IMAGEMETAS_W1024_W = "w1024w";
    public static final String IMAGEMETAS_W1024_H = "w1024h";
    public static final String IMAGEMETAS_W1024_SIZE = "w1024s";
    public static final String IMAGEMETAS_W1024_TYPE = "w1024t";
    public static final String IMAGEMETAS_W512_W = "w512w";
    public static final String IMAGEMETAS_W512_H = "w512h";
    public static final String IMAGEMETAS_W512_SIZE = "w512s";
    public static final String IMAGEMETAS_W512_TYPE = "w512t";
    public static final String IMAGEMETAS_W256_W = "w256w";
    public static final String IMAGEMETAS_W256_H = "w256h";
    public static final String IMAGEMETAS_W256_SIZE = "w256s";
    public static final String IMAGEMETAS_W256_TYPE = "w256t";
    public static final String IMAGEMETAS_SW128_W = "sw128w";
    public static final String IMAGEMETAS_SW128_H = "sw128h";
    public static final String IMAGEMETAS_SW128_SIZE = "sw128s";
    public static final String IMAGEMETAS_SW128_TYPE = "sw128t";

    /**
     * One row per image id, holding width, height, size and type for each of four resolution
     * variants.
     */
    private static final String CREATE_TABLE_IMAGEMETAS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_IMAGEMETAS + "(" + IMAGEMETAS_IMAGEID + " TEXT UNIQUE PRIMARY KEY,"
            + IMAGEMETAS_W1024_W + " INTEGER,"
            + IMAGEMETAS_W1024_H + " INTEGER,"
            + IMAGEMETAS_W1024_SIZE + " INTEGER,"
            + IMAGEMETAS_W1024_TYPE + " TEXT,"
            + IMAGEMETAS_W512_W + " INTEGER,"
            + IMAGEMETAS_W512_H + " INTEGER,"
            + IMAGEMETAS_W512_SIZE + " INTEGER,"
            + IMAGEMETAS_W512_TYPE + " TEXT,"
            + IMAGEMETAS_W256_W + " INTEGER,"
            + IMAGEMETAS_W256_H + " INTEGER,"
            + IMAGEMETAS_W256_SIZE + " INTEGER,"
            + IMAGEMETAS_W256_TYPE + " TEXT,"
            + IMAGEMETAS_SW128_W + " INTEGER,"
            + IMAGEMETAS_SW128_H + " INTEGER,"
            + IMAGEMETAS_SW128_SIZE + " INTEGER,"
            + IMAGEMETAS_SW128_TYPE + " TEXT"
            + ")";

    public static final String TABLE_HIGHLIGHT = "highlight";
    public static final String HIGHLIGHT_FAID = "faid";
    public static final String HIGHLIGHT_SUMTEXT = "hsumtext";
    public static final String HIGHLIGHT_AID = "aid";
    public static final String HIGHLIGHT_TITLE = "htitle";
    public static final String HIGHLIGHT_DATA = "data";

    /**
     * Keyed by faid, so each faid has at most one highlight row.
     */
    public static final String CREATE_TABLE_HIGHLIGHT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_HIGHLIGHT + "(" + HIGHLIGHT_FAID + " TEXT UNIQUE PRIMARY KEY,"
            + HIGHLIGHT_SUMTEXT + " TEXT,"
            + HIGHLIGHT_AID + " TEXT,"
            + HIGHLIGHT_TITLE + " TEXT"
            + ")";


    /**
     * SQLiteOpenHelper calls this only when the database file does not yet exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("MyNews", "DBHelper initprocess onCreate");
        onCreateDbs(db);
    }

    /**
     * Both version numbers are ignored, so any version change discards all data; because
     * clearTable reads sqlite_master, the dynamic per-feed tables are dropped too.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        clearTable(db);
    }




    /**
     * Gathers every table name into a list first and drops them only after the cursor is closed,
     * so sqlite_master is not changed while it is still being read.
     */
    public static void clearTable(SQLiteDatabase db) {
        List<String> tables = new ArrayList<String>();

        Cursor c = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        // On an empty result the cursor is already after the last row, so the loop body is
        // skipped.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Column 1 of sqlite_master is the object name; column 0 is its type.
            String name = c.getString(1);
            // android_metadata is the table Android keeps for the database locale, and
            // sqlite_sequence is SQLite's internal AUTOINCREMENT table, so both are excluded from
            // dropping.
            if(!name.equals("android_metadata") && !name.equals("sqlite_sequence")) {
                tables.add(name);
            }
            c.moveToNext();
        }
        c.close();

        for (String table : tables){
            // Each drop is tried on its own and its exception is ignored, so one failing table
            // does not stop the rest from being dropped or the fixed set from being recreated.
            try {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            } catch (Exception e){}
        }
        onCreateDbs(db);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this against a database that already has
     * these tables leaves them and their rows untouched; per-feed tables are not created here.
     */
    public static void onCreateDbs(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FEEDS);
        db.execSQL(CREATE_TABLE_FEED_ARTICLES);
        db.execSQL(CREATE_TABLE_ARTICLES);
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_DOMAINS);
        db.execSQL(CREATE_TABLE_STREAMS);
        db.execSQL(CREATE_TABLE_DOWNLOAD);
        db.execSQL(CREATE_TABLE_DOC_ACTS);
        db.execSQL(CREATE_TABLE_CLIENT_DOC_ACTS);
        db.execSQL(CREATE_TABLE_IMAGEMETAS);
        db.execSQL(CREATE_TABLE_HIGHLIGHT);
    }
}
