/*
 * Wraps one shared SQLite database behind a lazily created singleton and maps rows of user, feed,
 * article, highlight, vote, image-size, domain, stream and download tables to and from model
 * objects. init must run first: it opens the writable database through DBHelper and runs
 * DBHelper.onCreateDbs, and every other method reads and writes through the db field it sets.
 * Reads run a parameterized query, take the first row or all rows and return a model, list or
 * primitive, with null, 0 or an empty list when nothing matches. Batch writes compile one INSERT
 * OR REPLACE statement, reuse it for every model inside a single transaction and log the elapsed
 * milliseconds. Article lists for each feed query live in their own tables named by
 * DBHelper.getFeedTableName, and getArticlesFromFeed pages through them, writing paging state back
 * into the ApiQuery.
 */
package com.drarotro.composers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.drarotro.common.Logger;
import com.drarotro.composers.api.ApiQuery;
import com.drarotro.composers.parser.JsonParser;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.ClientDocActModel;
import com.drarotro.models.DocActModel;
import com.drarotro.models.DomainModel;
import com.drarotro.models.FeedModel;
import com.drarotro.models.HighlightModel;
import com.drarotro.models.ImageMetaModel;
import com.drarotro.models.StreamModel;
import com.drarotro.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper singleton for easier db calls.
 */
public class DBService {

    /**
     * The single shared instance, created on the first getInstance call and not replaced
     * afterwards.
     */
    private static DBService instance = null;

    /**
     * Helper that opens the database in init; kept so callers can reach it through getDbHelper.
     */
    private DBHelper    dbHelper = null;
    /**
     * Handle used by every query in this class; it stays null until init or setDb runs, so the
     * data methods need one of those called first.
     */
    private SQLiteDatabase    db       = null;

    private DBService() {
        // Exist only to defeat instantiation.
    }

    /**
     * Order matters: the helper must exist before getWritableDatabase, and onCreateDbs then runs
     * on every init, not only when the database file is first created, so whatever it executes is
     * applied each time the service starts.
     */
    public void init(Context context) {
        setDbHelper(new DBHelper(context));
        db = dbHelper.getWritableDatabase();
        DBHelper.onCreateDbs(db);
    }

    /**
     * Lazily builds the instance on the first call; init still has to be called separately before
     * the database handle can be used.
     */
    public static DBService getInstance() {
        if (instance == null) {
            instance = new DBService();
        }
        return instance;
    }

    /**
     * @return the dbHelper
     */
    public DBHelper getDbHelper() {
        // Returns the helper set by init or setDbHelper; null before either has run.
        return dbHelper;
    }

    /**
     * @param dbHelper the dbHelper to set
     */
    public void setDbHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * @return the db
     */
    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * @param db the db to set
     */
    public void setDb(SQLiteDatabase db) {
        // Replaces the handle that all later calls use; the helper is left as it is, so the two
        // can end up referring to different databases.
        this.db = db;
    }

    // -----

    public boolean haveRegisteredUsers() {
        boolean haveRegisteredUsers = false;

        // COUNT(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
        // count; any count above zero returns true.
        final String QUERY = "SELECT COUNT(*) FROM user";

        Cursor cur = db.rawQuery(QUERY, null);
        if (cur != null) {
            cur.moveToFirst();
            if (cur.getInt(0) != 0) {
                haveRegisteredUsers = true;
            }
            cur.close();
        }

        return haveRegisteredUsers;
    }

    public void deleteUsers() {
        // Empties the user table, after which getUser returns null and haveRegisteredUsers returns
        // false.
        db.execSQL("delete from user");
    }

    public UserModel getUser() {
        UserModel userModel = null;

        final String QUERY = "SELECT * FROM user";

        Cursor cur = db.rawQuery(QUERY, null);
        if (cur != null) {
            // The first column of the first row is read as an int. No row, or a row where that
            // value is 0, is treated as no user, and null is returned.
            if (cur.moveToFirst() && cur.getInt(0) != 0) {
                // Only name and uid are read, and only from the first row; any further rows are
                // ignored.
                String userName = cur.getString(cur.getColumnIndex("name"));
                String userUid = cur.getString(cur.getColumnIndex("uid"));
                userModel = new UserModel();
                userModel.setName(userName);
                userModel.setUid(userUid);
            }
            cur.close();
        }

        return userModel;
    }

    public void createUser(UserModel userModel) {
        // Clearing first keeps the table at no more than one row, matching getUser, which reads
        // only the first row.
        db.execSQL("delete from user");

        ContentValues insertValues = new ContentValues();
        insertValues.put("uid", userModel.getUid());
        insertValues.put("name", userModel.getName());
        // db.insert reports a rejected row through a -1 return instead of throwing, and that
        // result is not checked here, so a rejected insert leaves the table empty after the delete
        // above.
        db.insert("user", null, insertValues);

    }

    public void deleteFeedById(String feedId) {
        // String.valueOf turns a null id into the text "null", so a null never reaches the bind
        // arguments; it then matches only a feed stored with that literal id.
        db.execSQL("delete from feeds WHERE fid =?", new Object[] { String.valueOf(feedId) });
    }

    public List<FeedModel> getFeedsList() {
        Logger.log("gcmak");
        Cursor cur = db.query("feeds", null, null, null, null, null, null);
        List<FeedModel> feedModels = new ArrayList<FeedModel>();
        while (cur.moveToNext()) {
            if (cur.getInt(0) != 0) {

            }
            
            // Each row's stored JSON is turned back into a model by JsonParser; the fid, name and
            // lastaccessed columns are not read here, and the list keeps cursor order.
            String json = cur.getString(cur.getColumnIndex("feed_json"));
            FeedModel feedModel = JsonParser.getFeedModelFromJson(json);
            feedModels.add(feedModel);
        }
        if (cur != null) {
            cur.close();
        }
        return feedModels;
    }

    public int getArticleTimestamp(String aid) {
        int timestamp = 0;

        // The query selects only the timestamp column, so the getInt(0) test and the value read
        // are the same column: a missing article and a stored timestamp of 0 both give 0.
        final String QUERY = "SELECT timestamp FROM articles WHERE aid=?";

        Cursor cur = db.rawQuery(QUERY, new String[] { String.valueOf(aid) });
        if (cur != null) {
            if (cur.moveToFirst() && cur.getInt(0) != 0) {
                timestamp = cur.getInt(cur.getColumnIndex("timestamp"));
            }
            cur.close();
        }

        return timestamp;
    }

    public ArticleModel getArticleFromDb(String aid) {
        ArticleModel articleModel = null;
        final String QUERY = "SELECT * FROM articles WHERE aid=?";
        Cursor cur = db.rawQuery(QUERY, new String[] { String.valueOf(aid) });
        if (cur != null) {
            try {
                // This reads the first column of the first row as an int. No row, or a value of 0
                // there, is treated as no article.
                if (cur.moveToFirst() && cur.getInt(0) != 0) {
                    int timestamp = cur.getInt(cur.getColumnIndex("timestamp"));

                    // The JSON is stored as bytes by insertArticles via getBytes and decoded here
                    // with new String, both using the platform default charset, so the two calls
                    // must stay paired.
                    String json = new String(cur.getBlob(cur.getColumnIndex("article_json")));

                    JSONObject articleJsonObject;
                    try {
                        // If the stored text is not valid JSON the constructor throws before any
                        // model is created, the stack trace is printed and null is returned.
                        articleJsonObject = new JSONObject(json);
                        articleModel = new ArticleModel();
                        articleModel = JsonParser.parseArticle(articleJsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Any other exception while reading columns goes to the outer catch, which
                // swallows it, so the caller sees null or whatever was assigned before the
                // failure.
                cur.close();
            } catch (Exception e) {

            }
        }

        return articleModel;
    }

    public void clearFeeds() {
        // Deletes every feed row but keeps the table itself.
        db.delete("feeds", null, null);
    }

    public void addFeed(FeedModel feedModel) {
        ContentValues insertValues = new ContentValues();
        // fid is written only here; updateFeed uses it as the match key and never changes it.
        insertValues.put("fid", feedModel.get_id());
        insertValues.put("name", feedModel.getName());
        insertValues.put("feed_json", feedModel.getJson());
        insertValues.put("lastaccessed", feedModel.getLastAccessed());
        db.insert("feeds", null, insertValues);
    }

    public void updateFeed(FeedModel feedModel) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("name", feedModel.getName());
        insertValues.put("feed_json", feedModel.getJson());
        insertValues.put("lastaccessed", feedModel.getLastAccessed());

        String strFilter = "fid=?";
        // Rewrites name, JSON and last-access value of the row whose fid equals the model's id;
        // when no row matches, nothing changes and no row is added.
        db.update("feeds", insertValues, strFilter, new String[] { String.valueOf(feedModel.get_id()) });
    }

    public void createHighlighTable() {
        // faid is the key written by insertHighlights as feed id, underscore, article id, so one
        // article can hold a separate highlight for each feed; IF NOT EXISTS leaves an existing
        // table as it is on repeated calls.
        db.execSQL("CREATE TABLE IF NOT EXISTS highlight"
                + "(faid TEXT UNIQUE PRIMARY KEY,"
                + "hsumtext TEXT,"
                + "aid TEXT," // article id
                + "htitle TEXT"
                + ")");
    }

    public void createFeedTable(ApiQuery apiQuery) {
        long Start_Time = System.currentTimeMillis();

        // The whole DDL, including the table name, comes from DBHelper for this query; the two
        // timestamps bracket building and executing it for the log line.
        String createQuery = DBHelper.getFeedTableCreateQuery(apiQuery);
        Logger.log("ttwo createQuery = " + createQuery);
        db.execSQL(createQuery);

        long Stop_Time = System.currentTimeMillis();
        long elapsedTime = Stop_Time - Start_Time;
        Logger.log("gunit09 elapsedTime=" + elapsedTime);
    }

    public void deleteFeedTable(ApiQuery apiQuery) {
        // The table name is spliced into the SQL rather than bound, since SQL parameters cannot
        // stand for table names; IF EXISTS makes dropping an absent table a no-op.
        db.execSQL("DROP TABLE IF EXISTS '" + DBHelper.getFeedTableName(apiQuery) + "'");
    }

    public ClientDocActModel getClientDocAct(String articleId) {
        ClientDocActModel clientDocActModel = null;

        final String QUERY = "SELECT * FROM clientdocacts WHERE aid=?";

        Cursor cur = db.rawQuery(QUERY, new String[] { String.valueOf(articleId) });

        if (cur != null) {
            // Only the first matching row is used; vote comes back as stored text, while mark and
            // view are rebuilt as booleans from the 1 or 0 written by insertClientDocActs. Null
            // when the article has no row.
            if (cur.moveToFirst()) {
                String vote = cur.getString(cur.getColumnIndex("vote"));
                boolean mark = cur.getLong(cur.getColumnIndex("mark")) > 0 ? true : false;
                boolean view = cur.getLong(cur.getColumnIndex("view")) > 0 ? true : false;

                clientDocActModel = new ClientDocActModel();
                clientDocActModel.setArticleId(articleId);
                clientDocActModel.setMark(mark);
                clientDocActModel.setVote(vote);
                clientDocActModel.setView(view);

            }

            cur.close();
        }
        return clientDocActModel;
    }

    public void insertClientDocAct(ClientDocActModel clientDocActModel) {
        List<ClientDocActModel> clientDocActModels = new ArrayList<ClientDocActModel>();
        clientDocActModels.add(clientDocActModel);
        // Wraps the single model in a list so one write path, with its transaction and replace
        // behavior, serves both the single and the batch case.
        insertClientDocActs(clientDocActModels);
    }

    public void insertClientDocActs(List<ClientDocActModel> clientDocActModels) {
        Logger.log("scll");

        long Start_Time = System.currentTimeMillis();

        // Begin the transaction
        String sql = "INSERT OR REPLACE INTO clientdocacts (aid, vote, view, mark ) values (?, ?, ?, ?);";
        // One transaction around the whole batch means the rows are committed together at
        // endTransaction once setTransactionSuccessful has been called, rather than one commit per
        // row.
        db.beginTransaction();
        // Compiled once and rebound for each model; clearBindings resets all four slots so no
        // value carries over into the next row.
        SQLiteStatement stmt = db.compileStatement(sql);

        for (ClientDocActModel clientDocActModel : clientDocActModels) {
            stmt.bindString(1, clientDocActModel.getArticleId());
            // bindString rejects null, so each model needs a non-null article id and vote.
            stmt.bindString(2, clientDocActModel.getVote());
            // Booleans are stored as 1 or 0, which getClientDocAct reads back with a
            // greater-than-zero test.
            stmt.bindLong(3, clientDocActModel.isView() ? 1L : 0L);
            stmt.bindLong(4, clientDocActModel.isMark() ? 1L : 0L);

            stmt.executeInsert();
            stmt.clearBindings();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

        long Stop_Time = System.currentTimeMillis();
        long elapsedTime = Stop_Time - Start_Time;
        Logger.log("scll elapsedTime=" + elapsedTime);
    }

    public DocActModel getDocAct(String articleId) {
        DocActModel docActModel = null;

        final String QUERY = "SELECT * FROM docacts WHERE aid=?";

        Cursor cur = db.rawQuery(QUERY, new String[] { String.valueOf(articleId) });

        if (cur != null) {
            if (cur.moveToFirst()) {

                // The counts are read as longs and narrowed with an int cast, which keeps only the
                // low 32 bits; values within int range read back unchanged.
                int voteUpCount = (int) cur.getLong(cur.getColumnIndex("voteup"));
                int voteDelta = (int) cur.getLong(cur.getColumnIndex("votedelta"));

                docActModel = new DocActModel();
                docActModel.setArticleId(articleId);
                docActModel.setVoteUpCount(voteUpCount);
                docActModel.setVoteDeltaCount(voteDelta);

            }

            cur.close();
        }
        return docActModel;
    }

    public void insertDocAct(DocActModel docActModel) {
        List<DocActModel> docActModels = new ArrayList<DocActModel>();
        docActModels.add(docActModel);
        // Same single-to-list pattern as insertClientDocAct, reusing the batch transaction.
        insertDocActs(docActModels);
    }

    public ImageMetaModel getImageMeta(String imageId) {
        ImageMetaModel imageMetaModel = null;

        final String QUERY = "SELECT * FROM imagemetas WHERE iid=?";

        Cursor cur = db.rawQuery(QUERY, new String[] { String.valueOf(imageId) });

        if (cur != null) {
            if (cur.moveToFirst()) {

                // The model takes the requested id rather than the stored iid column; each of the
                // four variants has width, height, size and type columns whose names must match
                // those written by insertImageMetas.
                imageMetaModel = new ImageMetaModel();

                imageMetaModel.setImageId(imageId);

                imageMetaModel.setW1024_w((int) cur.getLong(cur.getColumnIndex("w1024w")));
                imageMetaModel.setW1024_h((int) cur.getLong(cur.getColumnIndex("w1024h")));
                imageMetaModel.setW1024_size((int) cur.getLong(cur.getColumnIndex("w1024s")));
                imageMetaModel.setW1024_type(cur.getString(cur.getColumnIndex("w1024t")));

                imageMetaModel.setW512_w((int) cur.getLong(cur.getColumnIndex("w512w")));
                imageMetaModel.setW512_h((int) cur.getLong(cur.getColumnIndex("w512h")));
                imageMetaModel.setW512_size((int) cur.getLong(cur.getColumnIndex("w512s")));
                imageMetaModel.setW512_type(cur.getString(cur.getColumnIndex("w512t")));

                imageMetaModel.setW256_w((int) cur.getLong(cur.getColumnIndex("w256w")));
                imageMetaModel.setW256_h((int) cur.getLong(cur.getColumnIndex("w256h")));
                imageMetaModel.setW256_size((int) cur.getLong(cur.getColumnIndex("w256s")));
                imageMetaModel.setW256_type(cur.getString(cur.getColumnIndex("w256t")));

                imageMetaModel.setSw128_w((int) cur.getLong(cur.getColumnIndex("sw128w")));
                imageMetaModel.setSw128_h((int) cur.getLong(cur.getColumnIndex("sw128h")));
                imageMetaModel.setSw128_size((int) cur.getLong(cur.getColumnIndex("sw128s")));
                imageMetaModel.setSw128_type(cur.getString(cur.getColumnIndex("sw128t")));

            }

            cur.close();
        }
        return imageMetaModel;
    }

    public void insertHighlights(ApiQuery apiQuery, List<HighlightModel> highlightModels) {
        // Calling size here means a null list fails before any transaction has begun.
        Logger.log("fofol highlightModels=" + highlightModels.size());

        long Start_Time = System.currentTimeMillis();

        // Begin the transaction
        String sql = "INSERT OR REPLACE INTO highlight (faid, aid, htitle, hsumtext ) values (?,   ?,?,?);";
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);

        for (HighlightModel highlightModel : highlightModels) {
            // Example: feed id f7 and article id a42 give the key f7_a42; getHighlightModel must
            // be given a key built the same way.
            String faid = apiQuery.getFeedId() + "_" + highlightModel.getArticleId();
            String title = "";
            // A missing title or summary is stored as an empty string because bindString does not
            // accept null, so reads return an empty string, not null, for these fields.
            if (highlightModel.getTitle() != null) {
                title = highlightModel.getTitle();
            }
            String sumtext = "";
            if (highlightModel.getSumtext() != null) {
                sumtext = highlightModel.getSumtext();
            }
            stmt.bindString(1, faid);
            stmt.bindString(2, highlightModel.getArticleId());
            stmt.bindString(3, title);
            stmt.bindString(4, sumtext);
            // With faid as the primary key, OR REPLACE makes a second highlight for the same feed
            // and article overwrite the first one.
            stmt.executeInsert();
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        long Stop_Time = System.currentTimeMillis();
        long elapsedTime = Stop_Time - Start_Time;
        Logger.log("imgm elapsedTime=" + elapsedTime);
    }

    public void insertImageMetas(List<ImageMetaModel> imageMetaModels) {
        Logger.log("imgm");

        long Start_Time = System.currentTimeMillis();

        // Begin the transaction
        String sql = "INSERT OR REPLACE INTO imagemetas (iid, w1024w, w1024h, w1024s, w1024t, w512w, w512h, w512s, w512t, w256w, w256h, w256s, w256t, sw128w, sw128h, sw128s, sw128t ) values (?,   ?,?,?,?, ?,?,?,?, ?,?,?,?, ?,?,?,?);";
        // The statement has 17 placeholders: the image id, then four groups of width, height, size
        // and type for the 1024, 512, 256 and sw128 variants, in the same order as the bindings
        // below.
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);

        for (ImageMetaModel imageMetaModel : imageMetaModels) {
            stmt.bindString(1, imageMetaModel.getImageId());

            stmt.bindLong(2, imageMetaModel.getW1024_w());
            stmt.bindLong(3, imageMetaModel.getW1024_h());
            stmt.bindLong(4, imageMetaModel.getW1024_size());
            // Type strings go through bindString, so each must be non-null, while the numeric
            // fields are bound as longs.
            stmt.bindString(5, imageMetaModel.getW1024_type());

            stmt.bindLong(6, imageMetaModel.getW512_w());
            stmt.bindLong(7, imageMetaModel.getW512_h());
            stmt.bindLong(8, imageMetaModel.getW512_size());
            stmt.bindString(9, imageMetaModel.getW512_type());

            stmt.bindLong(10, imageMetaModel.getW256_w());
            stmt.bindLong(11, imageMetaModel.getW256_h());
            stmt.bindLong(12, imageMetaModel.getW256_size());
            stmt.bindString(13, imageMetaModel.getW256_type());

            stmt.bindLong(14, imageMetaModel.getSw128_w());
            stmt.bindLong(15, imageMetaModel.getSw128_h());
            stmt.bindLong(16, imageMetaModel.getSw128_size());
            stmt.bindString(17, imageMetaModel.getSw128_type());

            stmt.executeInsert();
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        long Stop_Time = System.currentTimeMillis();
        long elapsedTime = Stop_Time - Start_Time;
        Logger.log("imgm elapsedTime=" + elapsedTime);
    }

    public void insertDocActs(List<DocActModel> docActModels) {
        Logger.log("scll");

        long Start_Time = System.currentTimeMillis();

        // Begin the transaction
        String sql = "INSERT OR REPLACE INTO docacts (aid, voteup, votedelta ) values (?, ?, ?);";
        // Same batch pattern as insertClientDocActs: one transaction and one reused statement,
        // with a row that clashes on an existing key replacing it rather than being added beside
        // it.
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);

        for (DocActModel docActModel : docActModels) {
            stmt.bindString(1, docActModel.getArticleId());
            stmt.bindLong(2, docActModel.getVoteUpCount());
            stmt.bindLong(3, docActModel.getVoteDeltaCount());

            stmt.executeInsert();
            stmt.clearBindings();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

        long Stop_Time = System.currentTimeMillis();
        long elapsedTime = Stop_Time - Start_Time;
        Logger.log("scll elapsedTime=" + elapsedTime);
    }

    public void deleteArticlesFromFeed(List<String> articlesIds, ApiQuery apiQuery) {

        Logger.log("gotac apiQuery=" + apiQuery.getQid());

        // Builds one placeholder per id, comma separated; three ids give "?,?,?", with the three
        // ids added to args in the same order, so the ids are bound and only the table name is
        // spliced into the SQL.
        String allid = "";
        List<Object> args = new ArrayList<Object>();
        for (String aid : articlesIds) {
            if (allid.length() != 0) {
                allid += ",";
            }
            allid += "?";
            args.add(String.valueOf(aid));
        }

        // String.format fills %s only with the placeholder list; the feed table name has already
        // been concatenated into the format string.
        db.execSQL(String.format("DELETE FROM " + DBHelper.getFeedTableName(apiQuery) + " WHERE aid IN (%s);", allid),
                args.toArray());
    }

    public void insertArticlesToFeed(List<DBFeedStruct> dBFeedStructs, ApiQuery apiQuery) {

        long Start_Time = System.currentTimeMillis();

        Logger.log("stwo apiQuery=" + apiQuery.getQid());
        Logger.log("stwo DBHelper.getFeedTableName(apiQuery)="
                + DBHelper.getFeedTableName(apiQuery));

        // Begin the transaction
        String sql = "INSERT OR REPLACE INTO " + DBHelper.getFeedTableName(apiQuery)
                + " (pointer, aid, timestamp) values (?, ?, ?);";
        // Targets this query's own feed table; each row stores the pointer as text, the article id
        // and its timestamp, and a row clashing with an existing key replaces it.
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);

        for (DBFeedStruct dBFeedStruct : dBFeedStructs) {
            // This pointer is the column getArticlesFromFeed later sorts on, descending, to build
            // pages.
            stmt.bindString(1, dBFeedStruct.getDbPointer());
            stmt.bindString(2, dBFeedStruct.getArticleId());
            stmt.bindLong(3, dBFeedStruct.getTimestamp());

            stmt.executeInsert();
            stmt.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        long Stop_Time = System.currentTimeMillis();
        long elapsedTime = Stop_Time - Start_Time;
        Logger.log("gunit09 elapsedTime=" + elapsedTime);
    }

    public boolean isFeedContainsArticle(ApiQuery apiQuery, String aid) {

        boolean isContain = false;
        // Any row for the article in this query's table makes the result true; the row's columns
        // are not read.
        String query = "SELECT * FROM " + DBHelper.getFeedTableName(apiQuery) + " WHERE aid=?";
        Cursor cur = db.rawQuery(query, new String[] { String.valueOf(aid) });
        if (cur != null) {
            if (cur.moveToFirst()) {
                isContain = true;
                cur.close();
            }
        }
        return isContain;
    }

    public void insertNeedDownload(List<ArticleModel> articleModels) {

        long Start_Time = System.currentTimeMillis();
        // Begin the transaction
        String sql = "INSERT OR REPLACE INTO download (aid, needdown) values (?, ?);";
        // OR REPLACE sets needdown back to 1 even for an article already marked as downloaded,
        // whenever aid clashes with an existing row's key.
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);

        for (ArticleModel articleModel : articleModels) {
            stmt.bindString(1, articleModel.get_id());
            stmt.bindLong(2, 1); // default 1 - need download
            stmt.executeInsert();
            stmt.clearBindings();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

        long Stop_Time = System.currentTimeMillis();
        long elapsedTime = Stop_Time - Start_Time;
        Logger.log("gunit09 elapsedTime=" + elapsedTime);
    }

    public void insertNeedDownload(ArticleModel articleModel) {
        long Start_Time = System.currentTimeMillis();

        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("aid", articleModel.get_id());
            insertValues.put("needdown", 1); // default 1 - need download

            // insertOrThrow raises on a constraint violation instead of returning -1; the catch
            // logs it, so when the table rejects a duplicate aid the existing row, including a
            // needdown of 0, is kept, unlike the list overload above.
            db.insertOrThrow("download", null, insertValues);

        } catch (Exception e) {
            Logger.log("error e=" + e.getMessage());
        }

        long Stop_Time = System.currentTimeMillis();
        long elapsedTime = Stop_Time - Start_Time;
        Logger.log("gunit09 elapsedTime=" + elapsedTime);
    }

    public void insertArticles(List<ArticleModel> articleModels) {

        long Start_Time = System.currentTimeMillis();
        // Begin the transaction
        String sql = "INSERT OR REPLACE INTO articles (aid, article_json, timestamp) values (?, ?, ?);";

        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(sql);

        for (ArticleModel articleModel : articleModels) {
            stmt.bindString(1, articleModel.get_id());
            // The JSON goes in as a blob, not text, so readers must use getBlob as
            // getArticleFromDb does; the timestamp bound next is what getArticleTimestamp returns.
            stmt.bindBlob(2, articleModel.getArticleJsonString().getBytes());
            stmt.bindLong(3, articleModel.getTimestamp());
            stmt.executeInsert();
            stmt.clearBindings();

        }

        db.setTransactionSuccessful();
        db.endTransaction();

        long Stop_Time = System.currentTimeMillis();
        long elapsedTime = Stop_Time - Start_Time;
        Logger.log("gunit09 elapsedTime=" + elapsedTime);
    }

    public void insertDomain(DomainModel domainModel) {
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("did", domainModel.getId());
            insertValues.put("image", domainModel.getImage());
            insertValues.put("name", domainModel.getName());
            // Failures are swallowed without logging, so a domain that clashes with a stored row
            // leaves that row unchanged and the caller is not told.
            db.insertOrThrow("domains", null, insertValues);
        } catch (Exception e) {
        }

    }

    public HighlightModel getHighlightModel(String id) {
        HighlightModel highlightModel = null;
        final String QUERY = "SELECT * FROM highlight WHERE faid=?";
        // The id is the composite faid, such as f7_a42, not a bare article id.
        Cursor cur = db.rawQuery(QUERY, new String[] { String.valueOf(id) });
        if (cur != null) {
            if (cur.moveToFirst()) {
                String articleId = cur.getString(cur.getColumnIndex("aid"));
                String sumtext = cur.getString(cur.getColumnIndex("hsumtext"));
                String title = cur.getString(cur.getColumnIndex("htitle"));
                highlightModel = new HighlightModel();
                highlightModel.setArticleId(articleId);
                highlightModel.setTitle(title);
                highlightModel.setSumtext(sumtext);

            }
        }
        cur.close();
        return highlightModel;
    }

    public DomainModel getDomainByName(String domainName) {

        DomainModel domainModel = null;

        final String QUERY = "SELECT * FROM domains WHERE name=?";

        Cursor cur = db.rawQuery(QUERY, new String[] { String.valueOf(domainName) });
        if (cur != null) {
            // Only the first row with this exact name is returned; null when no row has it.
            if (cur.moveToFirst()) {
                String id = cur.getString(cur.getColumnIndex("did"));
                String image = cur.getString(cur.getColumnIndex("image"));
                String name = cur.getString(cur.getColumnIndex("name"));
                domainModel = new DomainModel();
                domainModel.setId(id);
                domainModel.setName(name);
                domainModel.setImage(image);
            }

            cur.close();
        }
        return domainModel;
    }

    public StreamModel getStreamByName(String streamName) {

        StreamModel streamModel = null;

        final String QUERY = "SELECT * FROM streams WHERE name=?";

        // Same lookup as getDomainByName, run against streams and reading sid as the id.
        Cursor cur = db.rawQuery(QUERY, new String[] { String.valueOf(streamName) });
        if (cur != null) {
            if (cur.moveToFirst()) {
                String id = cur.getString(cur.getColumnIndex("sid"));
                String image = cur.getString(cur.getColumnIndex("image"));
                String name = cur.getString(cur.getColumnIndex("name"));
                streamModel = new StreamModel();
                streamModel.setId(id);
                streamModel.setName(name);
                streamModel.setImage(image);
            }

            cur.close();
        }
        return streamModel;
    }

    public void insertStream(StreamModel streamModel) {
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("sid", streamModel.getId());
            insertValues.put("image", streamModel.getImage());
            insertValues.put("name", streamModel.getName());
            // Same silent insert as insertDomain: a clash keeps the stored row and reports
            // nothing.
            db.insertOrThrow("streams", null, insertValues);
        } catch (Exception e) {
        }
    }

    public void setArticleDownloaded(String articleId) {

        ContentValues insertValues = new ContentValues();
        // Setting needdown to 0 drops the article from both download queries below, which select
        // only needdown = 1; an unknown id updates no row.
        insertValues.put("needdown", 0);

        String strFilter = "aid=?";
        db.update("download", insertValues, strFilter, new String[] { String.valueOf(articleId) });
    }

    public void clearDownloads() {
        db.delete("download", null, null);
    }

    public int getNumberIfArticlesToDownload() {
        int cnt = 0;
        try {
            // getCount gives the number of rows still waiting; any exception leaves the result at
            // 0.
            Cursor cur = db.rawQuery("SELECT * FROM download WHERE needdown = 1", null);

            cnt = cur.getCount();
            if (cur != null) {
                cur.close();
            }
        } catch (Exception e) {
        }
        return cnt;
    }

    /**
     * Returns at most one id of an article still waiting for download.
     */
    public List<String> getArticlesToDownload() {
        List<String> articlesIds = new ArrayList<String>();
        try {
            // Descending order on aid with LIMIT 1 picks the greatest id by the column's sort
            // order; any exception yields an empty list.
            Cursor cur = db.rawQuery("SELECT * FROM download WHERE needdown = 1 ORDER BY aid DESC  LIMIT 1", null);

            while (cur.moveToNext()) {
                String aid = cur.getString(cur.getColumnIndex("aid"));
                articlesIds.add(aid);
            }
            if (cur != null) {
                cur.close();

            }

        } catch (Exception e) {
        }
        return articlesIds;
    }

    public List<String> getArticlesFromFeed(ApiQuery apiQuery, boolean skipPointerSetting) {

        List<String> articlesIds = new ArrayList<String>();
        try {
            // first page skips 10 rows, every further page another 40
            int offsetInt = 0;
            // Example: page 1 gives offset 10, page 2 gives 50, page 3 gives 90; page 0 or a
            // negative page leaves 0.
            if (apiQuery.getApiPage().getPage() > 0) {
                for (int i = 0; i < apiQuery.getApiPage().getPage(); i++) {
                    if (i == 0) {
                        offsetInt += 10;
                    } else {
                        offsetInt += 40;
                    }
                }
            }

            String offset = offsetInt+"";

            Logger.log("noteak apiQuery.getApiPage().getPage()=" + apiQuery.getApiPage().getPage());
            Logger.log("noteak offSetInt=" + offsetInt);
            Logger.log("noteak apiQuery.getApiPage().getSize()=" + apiQuery.getApiPage().getSize());

            // Page size and offset are concatenated into the SQL as numbers, and rows come highest
            // pointer first.
            String query =
                    "SELECT * FROM "
                            + DBHelper.getFeedTableName(apiQuery) +
                            " ORDER BY pointer DESC  LIMIT " + apiQuery.getApiPage().getSize()
                            + " OFFSET "
                            + offset
                    ;
            Logger.log("noteak query=" + query);

            Cursor cur = db.rawQuery(query, null);

            String dbPointer = "";
            // Left unchanged when the page has no rows, so setPointerForDbSelection then receives
            // this initial value while dbPointer stays empty.
            int pointerForSelection = 2147483547;


            int i = 0;
            while (cur.moveToNext()) {
                String aid = cur.getString(cur.getColumnIndex("aid"));
                dbPointer = cur.getString(cur.getColumnIndex("pointer"));
                int timestamp = cur.getInt(cur.getColumnIndex("timestamp"));

                // Overwritten on each row, so after the loop both values come from the last row
                // read, the one with the lowest pointer on this page.
                pointerForSelection = timestamp;

                Logger.log("noteak aid=" + aid);
                Logger.log("stwo iter aid=" + aid + " i="+ i);
                // LIMIT already caps the rows at the page size, so this check only bounds the list
                // length.
                if (i < apiQuery.getApiPage().getSize()) {
                    Logger.log("noteak iter add!!! aid=" + aid);
                    articlesIds.add(aid);
                }

                i++;

            }
            if (cur != null) {
                cur.close();
            }

            // With true, the ApiQuery keeps its previous pointers and only the returned list and
            // the end flag reflect this read.
            if (!skipPointerSetting) {
                apiQuery.setPointerForDbSelection(pointerForSelection);
                apiQuery.setDbPointerForSelection(dbPointer);
            }

            Logger.log("noteak articlesIds.size()=" + articlesIds.size());

            // An empty page marks the end for this query; the flag is only ever set to true here,
            // never cleared.
            if (articlesIds.size() == 0) {
                Logger.log("stwo setEndReached");
                apiQuery.setEndReached(true);
            }
        } catch (Exception e) {
        }

        // Exceptions inside the try are swallowed, so a failing query, such as one on a feed table
        // that does not exist, returns an empty list without setting the end flag.
        return articlesIds;

    }

}
