/*
 * Has no hub ID, so all UpdateRequests are equal and hash to 0.
 */
package app.device.control;

public class UpdateRequest extends Request {
    public UpdateRequest() {
        super(null);
    }
}
