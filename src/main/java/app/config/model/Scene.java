/*
 * Maps a scene element's name, id and description attributes and copies all three into a new
 * home.automation Scene for ConfigService.
 */
package app.config.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="scene")
public class Scene
{

  @Attribute
  protected String name = "";
  @Attribute
  protected String id = "";
  @Attribute
  protected String description = "";

  public home.automation.model.Scene toScene()
  {
    home.automation.model.Scene scene = new home.automation.model.Scene();
    scene.setName(this.name);
    scene.setId(this.id);
    scene.setDescription(this.description);
    return scene;
  }
}
