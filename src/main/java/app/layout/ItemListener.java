/*
 * Callback that receives each ListItem and the event code it fires.
 */
package app.layout;

/**
 * Receives the events a ListItem fires, such as 256 when it is pressed.
 */
public interface ItemListener {

    void onItemSelected(ListItem item, int event);
}
