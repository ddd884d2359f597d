/*
 * Reuses the notices screen unchanged and fetches agenda.php from the server instead.
 */
package com.sylavik.emontserrat;

/** The school's agenda, the same list as the notices. */
public class AndroidXMLParsingActivityAgenda extends AndroidXMLParsingActivity {

    @Override
    protected String pagina() {
        return "agenda.php";
    }
}
