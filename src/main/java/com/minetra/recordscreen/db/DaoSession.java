/*
 * Gives each session its own copy of the DAO config and one VideoBeanDao built on it, so entity
 * caching is scoped per session. DBRepository keeps one such session for the whole app.
 */
package com.minetra.recordscreen.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.minetra.recordscreen.bean.VideoBean;

// In the form that greenDAO's generator gives; no generator runs in this build.
/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoBeanDaoConfig;

    private final VideoBeanDao videoBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set below belongs to this session and is not shared through
        // DaoMaster's map.
        videoBeanDaoConfig = daoConfigMap.get(VideoBeanDao.class).clone();
        videoBeanDaoConfig.initIdentityScope(type);

        videoBeanDao = new VideoBeanDao(videoBeanDaoConfig, this);

        // Lets the session's generic methods, such as insert(entity), find this DAO by the
        // entity's class.
        registerDao(VideoBean.class, videoBeanDao);
    }

    public void clear() {
        // Empties the cached objects only; rows in the database are untouched.
        videoBeanDaoConfig.clearIdentityScope();
    }

    public VideoBeanDao getVideoBeanDao() {
        return videoBeanDao;
    }
}
