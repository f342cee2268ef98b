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

  public home.automation.model.Scene toScene()
  {
    home.automation.model.Scene scene = new home.automation.model.Scene();
    scene.setName(this.name);
    scene.setId(this.id);
    scene.setDescription(this.description);
    return scene;
  }
}
