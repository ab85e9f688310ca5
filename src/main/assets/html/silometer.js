/* Page functions that the app calls through javascript: URLs. Sections are elements of class
   "section" with ids; they start hidden. */

/* Shows the section with this id, hides the others and has the app scroll to it. */
function container_show(id) {
  var sections = document.getElementsByClassName('section');
  for (var i = 0; i < sections.length; i++)
    sections[i].style.display = (sections[i].id == id) ? 'block' : 'none';
  android.WebViewScrollTo(0, Math.floor(get_element_top(id).y));
}

/* Returns the page to its first state: every section hidden. */
function container_reset() {
  var sections = document.getElementsByClassName('section');
  for (var i = 0; i < sections.length; i++)
    sections[i].style.display = '';
}

/* The element's top in CSS pixels from the top of the page, as { x, y }. */
function get_element_top(id) {
  var element = document.getElementById(id);
  var top = element ? element.getBoundingClientRect().top + window.pageYOffset : 0;
  return { x: 0, y: top };
}
