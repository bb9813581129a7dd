/*
 * Sets up the chat database through greenDAO: it creates or drops the six entity tables, offers
 * SQLiteOpenHelper subclasses that build them, and registers each DAO class so sessions can be
 * opened over one SQLiteDatabase. OpenHelper builds every table when the database is first
 * created, and DevOpenHelper rebuilds them when the stored version is older than SCHEMA_VERSION.
 * newSession hands out sessions that share the configs built in the constructor.
 */
package vn.lanbevan.mobo.sdk.chat.db.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DAOMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade on its next
     * open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ChatMessageDAO.createTable(db, ifNotExists);
        ChatRecentDAO.createTable(db, ifNotExists);
        GroupMemberDAO.createTable(db, ifNotExists);
        FriendDAO.createTable(db, ifNotExists);
        MoboAdminDAO.createTable(db, ifNotExists);
        MoboMessageDAO.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ChatMessageDAO.dropTable(db, ifExists);
        ChatRecentDAO.dropTable(db, ifExists);
        GroupMemberDAO.dropTable(db, ifExists);
        FriendDAO.dropTable(db, ifExists);
        MoboAdminDAO.dropTable(db, ifExists);
        MoboMessageDAO.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies no onUpgrade, so a subclass must decide how an older
     * schema is handled.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passes false because SQLiteOpenHelper calls onCreate only for a new database, where
            // none of these tables can exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops with IF EXISTS so a table absent from the old schema does not abort the
            // rebuild; every stored row in these tables is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
    public DAOMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChatMessageDAO.class);
        registerDaoClass(ChatRecentDAO.class);
        registerDaoClass(GroupMemberDAO.class);
        registerDaoClass(FriendDAO.class);
        registerDaoClass(MoboAdminDAO.class);
        registerDaoClass(MoboMessageDAO.class);
        
    }
    
    public DAOSession newSession() {
        return new DAOSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DAOSession newSession(IdentityScopeType type) {
        return new DAOSession(db, type, daoConfigMap);
    }

}
