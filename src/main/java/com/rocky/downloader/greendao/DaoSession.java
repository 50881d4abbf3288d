/*
 * Gives callers a pair of DAOs that share one database and one identity scope choice. The
 * constructor clones each registered DaoConfig before setting up its identity scope, so each
 * session gets its own entity cache and the master's template configs stay unchanged. It then
 * builds both DAOs and registers them by entity class, which lets generic session calls such as
 * insert(entity) reach the right DAO.
 */
package com.rocky.downloader.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.sysato.zhiguanbao.database.DeviceInfoModel;
import com.sysato.zhiguanbao.database.FlowerPot;

/**
 * Holds one DAO per entity, sharing the session's identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceInfoModelDaoConfig;
    private final DaoConfig flowerPotDaoConfig;

    private final DeviceInfoModelDao deviceInfoModelDao;
    private final FlowerPotDao flowerPotDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null, and the clone call then throws, if DaoMaster did not register this DAO
        // class.
        deviceInfoModelDaoConfig = daoConfigMap.get(DeviceInfoModelDao.class).clone();
        deviceInfoModelDaoConfig.initIdentityScope(type);

        flowerPotDaoConfig = daoConfigMap.get(FlowerPotDao.class).clone();
        flowerPotDaoConfig.initIdentityScope(type);

        deviceInfoModelDao = new DeviceInfoModelDao(deviceInfoModelDaoConfig, this);
        flowerPotDao = new FlowerPotDao(flowerPotDaoConfig, this);

        registerDao(DeviceInfoModel.class, deviceInfoModelDao);
        registerDao(FlowerPot.class, flowerPotDao);
    }

    public DeviceInfoModelDao getDeviceInfoModelDao() {
        return deviceInfoModelDao;
    }

    public FlowerPotDao getFlowerPotDao() {
        return flowerPotDao;
    }

}
