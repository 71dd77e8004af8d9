window.addEventListener('load', function() { if (typeof contentLoaded === 'function') { contentLoaded(); } });
