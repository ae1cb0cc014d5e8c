/*
 * Stand-in for Niagara's BajaScript (baja), written for this project: talks to the example
 * station's host over HTTP (/api/component, /api/set, /api/invoke, /api/call).
 */
define(['jquery'], function ($) {
  'use strict';

  function request(method, url, body) {
    return Promise.resolve($.ajax({
      url: url, method: method, data: body == null ? '' : String(body),
      processData: false, contentType: 'text/plain', dataType: 'json', cache: false
    })).then(function (json) {
      if (json.error) { throw new Error(json.error); }
      return json;
    }, function (xhr) {
      throw new Error((xhr.responseJSON && xhr.responseJSON.error) || xhr.statusText || 'request failed');
    });
  }

  // "station:|slot:/Drivers/Net" or "/Drivers/Net" -> "/Drivers/Net"
  function slotPath(ord) { return String(ord).replace(/^.*slot:/, ''); }

  function Component(path) { this.$json = { path: path, slots: [], children: [] }; }
  Component.prototype = {
    getName: function () { return this.$json.name; },
    getType: function () { return this.$json.type; },
    getSlotPath: function () { return this.$json.path; },
    getNavOrd: function () { return 'station:|slot:' + this.$json.path; },
    getSlots: function () { return this.$json.slots; },
    getChildren: function () { return this.$json.children; },
    // the slot: {name, kind, type, flags, value (string form), display, readonly}
    get: function (name) {
      return this.$json.slots.filter(function (s) { return s.name === name; })[0];
    },
    refresh: function () {
      var that = this;
      return request('GET', '/api/component?ord=' + encodeURIComponent(this.$json.path))
        .then(function (json) { that.$json = json; return that; });
    },
    set: function (name, value) {
      return request('POST', '/api/set?ord=' + encodeURIComponent(this.$json.path) +
        '&slot=' + encodeURIComponent(name), value).then(this.refresh.bind(this));
    },
    invoke: function (name, arg) {
      return request('POST', '/api/invoke?ord=' + encodeURIComponent(this.$json.path) +
        '&action=' + encodeURIComponent(name), arg).then(function (json) { return json.result; });
    }
  };

  return {
    Ord: {
      make: function (ord) {
        return { get: function () { return new Component(slotPath(ord)).refresh(); } };
      }
    },
    // {typeSpec, method, args: [ord, argString]} -> Promise of the call's string answer
    rpc: function (o) {
      var args = o.args || [];
      return request('POST', '/api/call?handler=' + encodeURIComponent(o.typeSpec) +
        '&method=' + encodeURIComponent(o.method) +
        '&ord=' + encodeURIComponent(slotPath(args[0])), args[1])
        .then(function (json) { return json.result; });
    }
  };
});
