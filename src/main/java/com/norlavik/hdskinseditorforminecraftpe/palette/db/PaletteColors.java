package com.norlavik.hdskinseditorforminecraftpe.palette.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One colour ("#RRGGBB") of the palette whose id is paletteId. Equality is identity: the palette
 * screens find items with remove / indexOf / ==.
 */
@Entity
public class PaletteColors {

    @Id(autoincrement = true)
    private Long id;
    private Long paletteId;
    private String color;

    public PaletteColors(Long id, Long paletteId, String color) {
        this.id = id;
        this.paletteId = paletteId;
        this.color = color;
    }

    public PaletteColors() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPaletteId() {
        return this.paletteId;
    }

    public void setPaletteId(Long paletteId) {
        this.paletteId = paletteId;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
