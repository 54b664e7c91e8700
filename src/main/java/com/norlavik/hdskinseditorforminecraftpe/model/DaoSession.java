/*
 * Builds one greenDAO session over a database. For each of the three entity tables it copies that
 * DAO's config, gives the copy an identity scope of the requested type, builds the DAO on it and
 * registers the DAO under its entity class. Because the configs are cloned, this session's entity
 * caches are its own, and clear() empties only them. Callers then reach the DAOs through the
 * getters.
 */
package com.norlavik.hdskinseditorforminecraftpe.model;

import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.hdskinseditorforminecraftpe.palette.db.PaletteDbDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig modelSkins2DaoConfig;
    private final DaoConfig paletteColorsDaoConfig;
    private final DaoConfig paletteDbDaoConfig;

    private final modelSkins2Dao modelSkins2Dao;
    private final PaletteColorsDao paletteColorsDao;
    private final PaletteDbDao paletteDbDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold a config for each of the three DAO classes; a missing entry makes get
        // return null and clone throw.
        modelSkins2DaoConfig = daoConfigMap.get(modelSkins2Dao.class).clone();
        modelSkins2DaoConfig.initIdentityScope(type);

        paletteColorsDaoConfig = daoConfigMap.get(PaletteColorsDao.class).clone();
        paletteColorsDaoConfig.initIdentityScope(type);

        paletteDbDaoConfig = daoConfigMap.get(PaletteDbDao.class).clone();
        paletteDbDaoConfig.initIdentityScope(type);

        modelSkins2Dao = new modelSkins2Dao(modelSkins2DaoConfig, this);
        paletteColorsDao = new PaletteColorsDao(paletteColorsDaoConfig, this);
        paletteDbDao = new PaletteDbDao(paletteDbDaoConfig, this);

        // Registering maps the entity class to its DAO, so generic session calls made with an
        // entity object find the right table.
        registerDao(modelSkins2.class, modelSkins2Dao);
        registerDao(PaletteColors.class, paletteColorsDao);
        registerDao(PaletteDb.class, paletteDbDao);
    }
    
    /**
     * Drops cached entities from all three identity scopes, so later loads read the rows again
     * from the database.
     */
    public void clear() {
        modelSkins2DaoConfig.clearIdentityScope();
        paletteColorsDaoConfig.clearIdentityScope();
        paletteDbDaoConfig.clearIdentityScope();
    }

    public modelSkins2Dao getModelSkins2Dao() {
        return modelSkins2Dao;
    }

    public PaletteColorsDao getPaletteColorsDao() {
        return paletteColorsDao;
    }

    public PaletteDbDao getPaletteDbDao() {
        return paletteDbDao;
    }

}
