/*
 * Holds one DAO per entity type for a single session. The constructor clones each DaoConfig from
 * the master's map before giving it an identity scope of the requested type. As a result, the
 * entity cache belongs to this session alone, and other sessions built from the same map keep
 * their own. Each DAO is then built with its cloned config and this session, and it is registered
 * under its entity class. clear empties all six caches together.
 */
package com.zh.thinnas.db.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.zh.thinnas.db.bean.CategoryFileSyncBean;
import com.zh.thinnas.db.bean.CategorySyncBean;
import com.zh.thinnas.db.bean.FileBean;
import com.zh.thinnas.db.bean.ThumbnailBean;
import com.zh.thinnas.db.bean.TransferItemData;
import com.zh.thinnas.db.bean.UserBean;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These cloned configs carry the identity scopes, which are the caches that clear empties.
     */
    private final DaoConfig categoryFileSyncBeanDaoConfig;
    private final DaoConfig categorySyncBeanDaoConfig;
    private final DaoConfig fileBeanDaoConfig;
    private final DaoConfig thumbnailBeanDaoConfig;
    private final DaoConfig transferItemDataDaoConfig;
    private final DaoConfig userBeanDaoConfig;

    private final CategoryFileSyncBeanDao categoryFileSyncBeanDao;
    private final CategorySyncBeanDao categorySyncBeanDao;
    private final FileBeanDao fileBeanDao;
    private final ThumbnailBeanDao thumbnailBeanDao;
    private final TransferItemDataDao transferItemDataDao;
    private final UserBeanDao userBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning first keeps the identity scope set on the next line private to this session,
        // instead of storing it on the config shared in the master's map.
        categoryFileSyncBeanDaoConfig = daoConfigMap.get(CategoryFileSyncBeanDao.class).clone();
        categoryFileSyncBeanDaoConfig.initIdentityScope(type);

        categorySyncBeanDaoConfig = daoConfigMap.get(CategorySyncBeanDao.class).clone();
        categorySyncBeanDaoConfig.initIdentityScope(type);

        fileBeanDaoConfig = daoConfigMap.get(FileBeanDao.class).clone();
        fileBeanDaoConfig.initIdentityScope(type);

        thumbnailBeanDaoConfig = daoConfigMap.get(ThumbnailBeanDao.class).clone();
        thumbnailBeanDaoConfig.initIdentityScope(type);

        transferItemDataDaoConfig = daoConfigMap.get(TransferItemDataDao.class).clone();
        transferItemDataDaoConfig.initIdentityScope(type);

        userBeanDaoConfig = daoConfigMap.get(UserBeanDao.class).clone();
        userBeanDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs have scopes, so each cache is in place from a
        // DAO's first use.
        categoryFileSyncBeanDao = new CategoryFileSyncBeanDao(categoryFileSyncBeanDaoConfig, this);
        categorySyncBeanDao = new CategorySyncBeanDao(categorySyncBeanDaoConfig, this);
        fileBeanDao = new FileBeanDao(fileBeanDaoConfig, this);
        thumbnailBeanDao = new ThumbnailBeanDao(thumbnailBeanDaoConfig, this);
        transferItemDataDao = new TransferItemDataDao(transferItemDataDaoConfig, this);
        userBeanDao = new UserBeanDao(userBeanDaoConfig, this);

        // Registering by entity class lets the generic session methods pick the right DAO from an
        // object's class.
        registerDao(CategoryFileSyncBean.class, categoryFileSyncBeanDao);
        registerDao(CategorySyncBean.class, categorySyncBeanDao);
        registerDao(FileBean.class, fileBeanDao);
        registerDao(ThumbnailBean.class, thumbnailBeanDao);
        registerDao(TransferItemData.class, transferItemDataDao);
        registerDao(UserBean.class, userBeanDao);
    }
    
    /**
     * Only cached objects are dropped, and the rows stay in the database; later loads in this
     * session read them again instead of returning objects held from earlier.
     */
    public void clear() {
        categoryFileSyncBeanDaoConfig.clearIdentityScope();
        categorySyncBeanDaoConfig.clearIdentityScope();
        fileBeanDaoConfig.clearIdentityScope();
        thumbnailBeanDaoConfig.clearIdentityScope();
        transferItemDataDaoConfig.clearIdentityScope();
        userBeanDaoConfig.clearIdentityScope();
    }

    public CategoryFileSyncBeanDao getCategoryFileSyncBeanDao() {
        return categoryFileSyncBeanDao;
    }

    public CategorySyncBeanDao getCategorySyncBeanDao() {
        return categorySyncBeanDao;
    }

    public FileBeanDao getFileBeanDao() {
        return fileBeanDao;
    }

    public ThumbnailBeanDao getThumbnailBeanDao() {
        return thumbnailBeanDao;
    }

    public TransferItemDataDao getTransferItemDataDao() {
        return transferItemDataDao;
    }

    public UserBeanDao getUserBeanDao() {
        return userBeanDao;
    }

}
