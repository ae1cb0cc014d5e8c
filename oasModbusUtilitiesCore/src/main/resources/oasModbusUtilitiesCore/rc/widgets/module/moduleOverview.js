/* Overview of a network: its modules (child components with a configuration) and their status. */
define(['jquery', 'baja', 'nmodule/oasModbusUtilitiesCore/rc/widgets/viewSupport'],
  function ($, baja, views) {
    'use strict';
    return views.make({
      render: function (w, network) {
        var table = $('<table class="modules">');
        w.jq().find('.body').empty().append($('<h3>').text(network.getName()), table);
        return Promise.all(network.getChildren().map(function (child) {
          var row = $('<tr>').append($('<th>').text(child.name), $('<td>').text(child.type))
            .appendTo(table);
          return baja.Ord.make(child.path + '/configuration').get().then(function (c) {
            row.append($('<td>').text((c.get('status') || {}).display));
          }, function () { row.remove(); }); // not a module
        }));
      }
    });
  });
