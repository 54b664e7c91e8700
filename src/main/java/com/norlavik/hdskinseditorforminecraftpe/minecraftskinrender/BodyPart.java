package com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender;

/**
 * The parts of the figure: six base parts and the overlay layer drawn over each of them.
 */
public enum BodyPart {
    HEAD,
    BODY,
    LEFT_ARM,
    RIGHT_ARM,
    LEFT_LEG,
    RIGHT_LEG,
    HAT,
    JACKET,
    LEFT_SLEEVE,
    RIGHT_SLEEVE,
    LEFT_LEG_OVERLAY,
    RIGHT_LEG_OVERLAY
}
