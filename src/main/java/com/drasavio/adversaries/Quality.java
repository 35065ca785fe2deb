/*
 * Plain holder for a quality's ID, title and description text.
 */
package com.drasavio.adversaries;

class Quality {
    String  ID;
    String  Title;
    String  Description;
}
