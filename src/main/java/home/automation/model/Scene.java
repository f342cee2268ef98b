package home.automation.model;

public class Scene {

}
