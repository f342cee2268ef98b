package app.config.model;

@h.b.a.n(name="scene")
public class Scene
{

  @h.b.a.a_2
  protected String name = "";
  @h.b.a.a_2
  protected String id = "";
  @h.b.a.a_2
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
