/* Stand-in for GeckoLib 3 (1.18.2): GeoBone, with only the members the mod uses. */
package software.bernie.geckolib3.geo.render.built;

import java.util.ArrayList;
import java.util.List;

/** One bone of a built geo model: its name, place in the tree, pivot and scale. */
public class GeoBone {
    public GeoBone parent;
    public List<GeoBone> childBones = new ArrayList<>();
    public String name;
    public float rotationPointX;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public void setScaleX(float scale) { scaleX = scale; }
    public void setScaleY(float scale) { scaleY = scale; }
    public void setScaleZ(float scale) { scaleZ = scale; }
}
