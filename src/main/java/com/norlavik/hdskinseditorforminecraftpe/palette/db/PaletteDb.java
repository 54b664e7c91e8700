package com.norlavik.hdskinseditorforminecraftpe.palette.db;

import com.norlavik.hdskinseditorforminecraftpe.model.DaoSession;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.OrderBy;
import org.greenrobot.greendao.annotation.ToMany;

/**
 * A named palette; its colours are the PaletteColors rows whose paletteId is this id.
 */
@Entity
public class PaletteDb {

    @Id(autoincrement = true)
    private Long id;
    private String name;

    @ToMany(referencedJoinProperty = "paletteId")
    @OrderBy("id ASC")
    private List<PaletteColors> colors;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PaletteDbDao myDao;

    public PaletteDb(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public PaletteDb() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<PaletteColors> getColors() {
        if (colors == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PaletteColorsDao targetDao = daoSession.getPaletteColorsDao();
            List<PaletteColors> colorsNew = targetDao._queryPaletteDb_Colors(id);
            synchronized (this) {
                if (colors == null) {
                    colors = colorsNew;
                }
            }
        }
        return colors;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetColors() {
        colors = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPaletteDbDao() : null;
    }

}
