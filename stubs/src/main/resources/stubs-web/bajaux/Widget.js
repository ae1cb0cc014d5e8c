/*
 * Stand-in for Niagara's bajaux Widget, written for this project: only what the OAS views call.
 */
define([], function () {
  'use strict';

  function Widget(params) {
    this.params = params || {};
    this.$modified = false;
  }

  Widget.prototype.initialize = function (dom) {
    this.$dom = dom;
    return Promise.resolve(this.doInitialize(dom));
  };
  Widget.prototype.doInitialize = function () {};

  Widget.prototype.load = function (value) {
    this.$value = value;
    this.$modified = false;
    return Promise.resolve(this.doLoad(value));
  };
  Widget.prototype.doLoad = function () {};

  Widget.prototype.value = function () { return this.$value; };
  Widget.prototype.jq = function () { return this.$dom; };

  Widget.prototype.read = function () { return Promise.resolve(this.doRead()); };
  Widget.prototype.doRead = function () { return this.$value; };

  Widget.prototype.setModified = function (modified) { this.$modified = !!modified; };
  Widget.prototype.isModified = function () { return this.$modified; };

  Widget.prototype.save = function () {
    var that = this;
    return this.read()
      .then(function (v) { return that.doSave(v); })
      .then(function () { that.setModified(false); });
  };
  Widget.prototype.doSave = function () {};

  return Widget;
});
