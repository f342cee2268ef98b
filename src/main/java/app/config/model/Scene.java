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

  public app.license.model.Scene toScene()
  {
    app.license.model.Scene scene = new app.license.model.Scene();
    scene.setName(this.name);
    scene.setId(this.id);
    scene.setDescription(this.description);
    return scene;
  }
}
