/*
 * Lets SideBar read an item's pinyin and index it by the first char.
 */
package us.renbenix.baby360.contacts;

interface PinYinInterface {

    String getPinYin();

}
